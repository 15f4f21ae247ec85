/*
 * Holds the nine string fields of a data-verification request, set once by the constructor with no
 * getters, null checks or format validation.
 */
package th.or.galrilix.royaljitarsa.retrofit2.request;

public class VerifyDataRequest {

    private String member_id;
    private String token;
    private String identity_card;
    private String laser_code;
    private String first_name;
    private String last_name;
    private String birthday;
    private String email;
    private String mobile;

    /**
     * Takes email before mobile, the same order as the parameters of
     * VerifyDataPresenter.verify_data but not the order request_verify receives them in.
     */
    public VerifyDataRequest(String member_id, String token, String identity_card, String laser_code, String first_name, String last_name, String birthday, String email, String mobile) {
        this.member_id = member_id;
        this.token = token;
        this.identity_card = identity_card;
        this.laser_code = laser_code;
        this.first_name = first_name;
        this.last_name = last_name;
        this.birthday = birthday;
        this.email = email;
        this.mobile = mobile;
    }
}
