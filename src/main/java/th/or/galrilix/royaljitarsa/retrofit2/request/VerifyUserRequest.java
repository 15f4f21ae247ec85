/*
 * Carries a pid and a laser value, both set once by the constructor.
 */
package th.or.galrilix.royaljitarsa.retrofit2.request;

public class VerifyUserRequest {

    private String pid;
    private String laser;

    public VerifyUserRequest(String pid, String laser)
    {
        this.pid = pid;
        this.laser = laser;
    }

}
