/*
 * Response type for user verification that adds nothing to BaseResponse.
 */
package th.or.galrilix.royaljitarsa.retrofit2.response;

public class VerifyUserResponse extends BaseResponse {

}
