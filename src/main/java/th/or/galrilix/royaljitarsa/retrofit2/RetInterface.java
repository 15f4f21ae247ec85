/*
 * Declares the Retrofit calls the app makes to the member service and to a project endpoint. Each
 * method returns a Call that has not run yet, and the caller must execute or enqueue it. The
 * member calls take a header map supplied per call. The form-encoded ones send member_id, token
 * and email together with the fields for their own action.
 */
package th.or.galrilix.royaljitarsa.retrofit2;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import th.or.galrilix.royaljitarsa.retrofit2.request.ThirdProjectRequest;
import th.or.galrilix.royaljitarsa.retrofit2.request.VerifyUserRequest;
import th.or.galrilix.royaljitarsa.retrofit2.response.BaseFriendResponse;
import th.or.galrilix.royaljitarsa.retrofit2.response.ThirdProjectResponse;
import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyDataResponse;
import th.or.galrilix.royaljitarsa.retrofit2.response.VerifyUserResponse;

public interface RetInterface {

    String version = "v1";
    String DOMAIN_V0 = "http://api.server.example/api/";
    /**
     * Paths are built by concatenation, so MEMBER_READ + version + "/member/dopa/card" gives
     * "/jitarsa_member_read/api/v1/member/dopa/card". The leading slash makes Retrofit resolve the
     * path from the host root of the base URL and drop any path the base URL has. The project
     * call's "api/jitarsa/project" has no leading slash, so it is appended to the base URL's path.
     */
    String MEMBER_READ = "/jitarsa_member_read/api/";
    String MEMBER_WRITE = "/jitarsa_member_write/api/";


    @POST(MEMBER_READ + version + "/member/dopa/card")
    Call<VerifyUserResponse> verify_user(
            @HeaderMap HashMap<String, String> headers,
            @Body VerifyUserRequest verifyUserRequest);

    @FormUrlEncoded
    @POST(MEMBER_WRITE + version + "/member/account/request_verify")
    Call<VerifyDataResponse> request_verify(
            @HeaderMap HashMap<String, String> headers,
            @Field("member_id") String member_id,
            @Field("token") String token,
            @Field("identity_card") String identity_card,
            @Field("laser_code") String laser_code,
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("birthday") String birthday,
            @Field("mobile") String mobile,
            @Field("email") String email
    );

    /**
     * Search uses the read path, while add and accept use the write path. All three friend calls
     * parse their reply into BaseFriendResponse.
     */
    @FormUrlEncoded
    @POST(MEMBER_READ + version + "/member/friend/search_friend")
    Call<BaseFriendResponse> search_friend(
            @HeaderMap HashMap<String, String> headers,
            @Field("member_id") String member_id,
            @Field("token") String token,
            @Field("email") String email,
            @Field("search") String search
    );

    @FormUrlEncoded
    @POST(MEMBER_WRITE + version + "/member/friend/add_friend")
    Call<BaseFriendResponse> add_friend(
            @HeaderMap HashMap<String, String> headers,
            @Field("member_id") String member_id,
            @Field("token") String token,
            @Field("email") String email,
            @Field("friend_id") String friend_id
    );

    @FormUrlEncoded
    @POST(MEMBER_WRITE + version + "/member/friend/accept_friend")
    Call<BaseFriendResponse> accept_friend(
            @HeaderMap HashMap<String, String> headers,
            @Field("member_id") String member_id,
            @Field("token") String token,
            @Field("email") String email,
            @Field("friend_id") String friend_id
    );

    //THIRD PROJECT
    @POST("api/jitarsa/project")
    Call<ThirdProjectResponse> third_project(
            @Body ThirdProjectRequest thirdProjectRequest);

}
