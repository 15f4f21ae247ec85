/*
 * Callback pair for a user verification result: a parsed response on success, or an error message.
 */
package th.or.galrilix.royaljitarsa.retrofit2.interfaceviews;

import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyUserResponse;

public interface VerifyUserView {

    public void onSuccess(VerifyUserResponse mVerifyUserResponse);
    public void onError(String err);
}
