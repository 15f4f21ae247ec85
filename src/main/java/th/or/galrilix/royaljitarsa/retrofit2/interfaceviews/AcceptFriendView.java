/*
 * Callback contract for accepting a friend: a parsed response on success, or an error message.
 */
package th.or.galrilix.royaljitarsa.retrofit2.interfaceviews;

import th.or.galrilix.royaljitarsa.retrofit2.response.BaseFriendResponse;

public interface AcceptFriendView {

    public void onAcceptFriendSuccess(BaseFriendResponse mBaseFriendResponse);
    public void onAcceptFriendError(String err);
}
