/*
 * Receives the outcome of ThirdProjectPresenter.third_project: the parsed body on success, or an
 * error message.
 */
package th.or.galrilix.royaljitarsa.retrofit2.interfaceviews;

import th.or.galrilix.royaljitarsa.retrofit2.response.ThirdProjectResponse;

public interface ThirdProjectView {

    public void onSuccess(ThirdProjectResponse mThirdProjectResponse);
    public void onError(String err);
}
