/*
 * Response type for data verification that adds nothing to BaseResponse.
 */
package th.or.galrilix.royaljitarsa.retrofit2.response;

public class VerifyDataResponse extends BaseResponse {

}
