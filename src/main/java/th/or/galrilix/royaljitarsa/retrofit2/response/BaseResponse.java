/*
 * Base of the member call replies. Gson leaves status 0 and message null when a key is absent.
 */
package th.or.galrilix.royaljitarsa.retrofit2.response;

/**
 * The envelope every member call answers with: status 200 means success, otherwise message
 * tells why.
 */
public class BaseResponse {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
