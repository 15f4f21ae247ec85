/*
 * Callback pair for a friend request result: a parsed response on success, an error string
 * otherwise.
 */
package th.or.galrilix.royaljitarsa.retrofit2.interfaceviews;

import th.or.galrilix.royaljitarsa.retrofit2.response.BaseFriendResponse;

public interface BaseFriendView {

    public void onSuccess(BaseFriendResponse mBaseFriendResponse);
    public void onError(String err);
}
