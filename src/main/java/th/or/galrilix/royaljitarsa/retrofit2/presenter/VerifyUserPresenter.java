/*
 * Sends a VerifyUserRequest with the member Authorization header and routes the outcome to
 * VerifyUserView. A 2xx status calls onSuccess with the parsed body, and anything else calls
 * onError with a text. The call is enqueued, so verify_user returns at once and the view is called
 * later from Retrofit's callback.
 */
package th.or.galrilix.royaljitarsa.retrofit2.presenter;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import th.or.galrilix.royaljitarsa.retrofit2.RetApi;
import th.or.galrilix.royaljitarsa.retrofit2.RetInterface;
import th.or.galrilix.royaljitarsa.retrofit2.interfaceviews.VerifyUserView;
import th.or.galrilix.royaljitarsa.retrofit2.request.VerifyUserRequest;
import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyUserResponse;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Runs the verify_user call (identity card and laser code) asynchronously and reports each result
 * to the view given at construction.
 */
public class VerifyUserPresenter {

    private RetInterface retInterface;
    private VerifyUserView view;

    public VerifyUserPresenter(VerifyUserView view)
    {
        this.view = view;
    }

    public void verify_user(VerifyUserRequest mVerifyUserRequest)
    {
        // The service proxy is rebuilt from the shared client on every call.
        retInterface = RetApi.getClient().create(RetInterface.class);
        HashMap<String, String> header = new HashMap<>();
        // The header map holds only Authorization; the request body carries the rest.
        header.put("Authorization", MyConfiguration.MEMBER_AUTHORIZE);
        retInterface.verify_user(header, mVerifyUserRequest).enqueue(new Callback<VerifyUserResponse>() {
            @Override
            public void onResponse(Call<VerifyUserResponse> call, Response<VerifyUserResponse> response) {
                // Non-2xx statuses go to onError. body() can still be null on a successful
                // response.
                if (response.isSuccessful()) {
                    view.onSuccess(response.body());
                } else {
                    try {
                        // errorBody().string() reads the raw reply text. If reading it fails, the
                        // exception's message goes to onError instead, so onError gets exactly one
                        // call either way.
                        view.onError(response.errorBody().string());
                    } catch (IOException e) {
                        view.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyUserResponse> call, Throwable t) {
                // Covers network and conversion failures. getMessage() may be null.
                view.onError(t.getMessage());
            }
        });
    }
}
