/*
 * Receives the outcome of VerifyDataPresenter.verify_data: the parsed body on success, or an error
 * message.
 */
package th.or.galrilix.royaljitarsa.retrofit2.interfaceviews;

import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyDataResponse;

public interface VerifyDataView {

    public void onSuccess(VerifyDataResponse mVerifyDataResponse);
    public void onError(String err);
}
