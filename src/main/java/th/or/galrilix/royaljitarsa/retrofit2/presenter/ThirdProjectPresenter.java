/*
 * Sends a ThirdProjectRequest through the Retrofit client and hands the outcome to the
 * ThirdProjectView given at construction. Each call to third_project builds a fresh service from
 * RetApi.getClient() and enqueues the call, so the result arrives later in a callback, not as a
 * return value. A successful response delivers the body, an HTTP error delivers the error body's
 * text, and a transport failure delivers the throwable's message.
 */
package th.or.galrilix.royaljitarsa.retrofit2.presenter;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import th.or.galrilix.royaljitarsa.retrofit2.RetApi;
import th.or.galrilix.royaljitarsa.retrofit2.RetInterface;
import th.or.galrilix.royaljitarsa.retrofit2.interfaceviews.ThirdProjectView;
import th.or.galrilix.royaljitarsa.retrofit2.request.ThirdProjectRequest;
import th.or.galrilix.royaljitarsa.retrofit2.response.ThirdProjectResponse;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class ThirdProjectPresenter {

    /**
     * Replaced on every third_project call, so it only ever holds the most recently created
     * service.
     */
    private RetInterface retInterface;
    private ThirdProjectView view;

    public ThirdProjectPresenter(ThirdProjectView view)
    {
        this.view = view;
    }

    public void third_project(ThirdProjectRequest mThirdProjectRequest)
    {
        retInterface = RetApi.getClient().create(RetInterface.class);
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", MyConfiguration.MEMBER_AUTHORIZE);
        // The request object itself is the call's argument, and enqueue returns at once without
        // waiting for the response.
        retInterface.third_project(mThirdProjectRequest).enqueue(new Callback<ThirdProjectResponse>() {
            @Override
            public void onResponse(Call<ThirdProjectResponse> call, Response<ThirdProjectResponse> response) {
                // isSuccessful covers only 2xx codes; any other status goes to the error branch
                // with a null body.
                if (response.isSuccessful()) {
                    view.onSuccess(response.body());
                } else {
                    try {
                        // string() reads the raw error body text and can throw IOException, which
                        // is caught below.
                        view.onError(response.errorBody().string());
                    } catch (IOException e) {
                        view.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ThirdProjectResponse> call, Throwable t) {
                // Throwable.getMessage may return null, so the view can receive a null error
                // string here.
                view.onError(t.getMessage());
            }
        });
    }
}
