/*
 * Sends a member's identity and contact fields to RetInterface.request_verify and reports the
 * result to a VerifyDataView. Each verify_data call creates a fresh service from
 * RetApi.getClient(), builds a header map, and enqueues the call asynchronously. A 2xx response
 * passes the parsed body to onSuccess. A non-2xx status passes the error body text, or the read
 * failure's message, to onError, and a transport failure passes the throwable's message to
 * onError.
 */
package th.or.galrilix.royaljitarsa.retrofit2.presenter;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import th.or.galrilix.royaljitarsa.retrofit2.RetApi;
import th.or.galrilix.royaljitarsa.retrofit2.RetInterface;
import th.or.galrilix.royaljitarsa.retrofit2.interfaceviews.VerifyDataView;
import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyDataResponse;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class VerifyDataPresenter {

    private RetInterface retInterface;
    private VerifyDataView view;

    public VerifyDataPresenter(VerifyDataView view)
    {
        this.view = view;
    }

    /**
     * The arguments go to request_verify by position, in that method's own order, which puts
     * mobile before email.
     */
    public void verify_data(String member_id, String token, String identity_card, String laser_code, String first_name, String last_name, String birthday, String email, String mobile) {

        // A new service is created on each call, so the field holds only the latest one.
        retInterface = RetApi.getClient().create(RetInterface.class);
        // This map goes to request_verify as its first argument, ahead of the field values.
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Authorization", MyConfiguration.MEMBER_AUTHORIZE);
        retInterface.request_verify(header, member_id, token, identity_card, laser_code, first_name, last_name, birthday, mobile, email).enqueue(new Callback<VerifyDataResponse>() {
            @Override
            public void onResponse(Call<VerifyDataResponse> call, Response<VerifyDataResponse> response) {
                // Only 2xx codes count as success; other statuses carry their text in errorBody
                // instead of body.
                if (response.isSuccessful()) {
                    view.onSuccess(response.body());
                } else {
                    try {
                        // Reading the error body can throw IOException, in which case that
                        // exception's message is reported instead.
                        view.onError(response.errorBody().string());
                    } catch (IOException e) {
                        view.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyDataResponse> call, Throwable t) {
                // Network or conversion failures land here; getMessage may be null.
                view.onError(t.getMessage());
            }
        });
    }
}
