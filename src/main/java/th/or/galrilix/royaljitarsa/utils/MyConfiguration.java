/*
 * Holds only constants that request builders read to form URLs and headers. PORT and DOMAIN are
 * fixed when the class is first loaded, so setting "jitarsa.port" later has no effect. The four
 * sections split member and social calls into read and write paths. Each group of URL_ constants
 * below is joined with the section named above it.
 */
package th.or.galrilix.royaljitarsa.utils;

/**
 * The app's settings: the server's address, the path of every call and the app's own keys.
 * A URL is joined with no separator, DOMAIN + section + VERSION + URL_xxx, so each piece carries its
 * own slashes. The server is on this machine; its port is the system property "jitarsa.port".
 */
public class MyConfiguration {

    /**
     * System.getProperty falls back to "18080" when the property is unset, so DOMAIN then ends in
     * ":18080".
     */
    public static final String PORT = System.getProperty("jitarsa.port", "18080");
    public static final String DOMAIN = "http://127.0.0.1:" + PORT;
    /**
     * DOMAIN_V0 ends with a slash, so the paths joined to it start without one. For example,
     * DOMAIN_V0 + URL_PROJECT gives DOMAIN + "/api/jitarsa/project".
     */
    public static final String DOMAIN_V0 = DOMAIN + "/api/";

    /**
     * Each section starts and ends with "/" and VERSION has none. For example, DOMAIN +
     * MEMBER_READ + VERSION + URL_LOGIN gives DOMAIN +
     * "/jitarsa_member_read/api/v1/member/account/login".
     */
    public static final String MEMBER_READ = "/jitarsa_member_read/api/";
    public static final String MEMBER_WRITE = "/jitarsa_member_write/api/";
    public static final String SOCIAL_READ = "/jitarsa_social_read/api/";
    public static final String SOCIAL_WRITE = "/jitarsa_social_write/api/";
    /**
     * Changing VERSION moves every sectioned call at once.
     */
    public static final String VERSION = "v1";

    /** Authorization header of the OkHttp calls; the Retrofit calls send MEMBER_AUTHORIZE. */
    public static final String AUTHORIZE = "Basic cm95YWxqaXRhcnNhOmFwcA==";
    /**
     * VerifyUserPresenter sends this value unchanged as its Authorization header.
     */
    public static final String MEMBER_AUTHORIZE = "Basic cm95YWxqaXRhcnNhOm1lbWJlcg==";
    /** A password is sent as MD5(password + SALT). */
    public static final String SALT = "rj#volunteer@2019";

    /** Project categories; "0" asks for every category. */
    public static final String CATEGORY_HOME_ID = "1";
    public static final String CATEGORY_NEWS_ID = "2";
    /** Must equal the screens' own page size, limit = 10. */
    public static final String PROJECT_LIMIT_PER_PAGE = "10";

    // MEMBER_READ
    public static final String URL_GET_DEPARTMENT = "/member/master/department";
    public static final String URL_PROVINCE = "/member/master/province";
    /** The province id is appended. */
    public static final String URL_AMPHUR = "/member/master/amphur/";
    /** The amphur id is appended; the server calls a tambon a district. */
    public static final String URL_DISTRICT = "/member/master/district/";
    public static final String URL_VALIDATE_DUPLICATE_EMAIL = "/member/account/validate_duplicate";
    public static final String URL_OTP_REGISTER = "/member/otp/register";
    public static final String URL_VERIFY_OTP = "/member/otp/verify";
    public static final String URL_GET_OTP = "/member/otp/get";
    public static final String URL_LOGIN = "/member/account/login";
    /**
     * Same path as URL_VERIFY_JITARSA, but under MEMBER_READ rather than MEMBER_WRITE, so the two
     * full URLs differ.
     */
    public static final String URL_REQUSET_VERIFY = "/member/account/request_verify";
    public static final String URL_GET_PROFILE = "/member/profile/get";
    public static final String URL_GET_FRIEND_PROFILE = "/member/friend/profile";
    public static final String URL_SKILL = "/member/skill/list";
    public static final String URL_ABILITY = "/member/skill/mine";
    public static final String URL_FRIEND_ABILITY = "/member/skill/friend";
    public static final String URL_EDIT_SKILL = "/member/skill/edit";
    public static final String URL_FAVORITE = "/member/favorite/list";
    public static final String URL_FRIEND = "/member/friend/list";
    public static final String URL_FRIEND_BY_MEMBER = "/member/friend/list_by_member";
    public static final String URL_JOIN = "/member/join/history";
    public static final String URL_FRIEND_JOIN = "/member/join/friend_history";
    public static final String URL_MY_STORAGE = "/member/storage/list";
    public static final String URL_NOTIFICATION = "/member/notification/list";
    public static final String URL_NOTIFICATION_COUNT = "/member/notification/count";

    // MEMBER_WRITE
    public static final String URL_REGISTER = "/member/account/register";
    public static final String URL_LOGIN_FACEBOOK = "/member/account/login_facebook";
    public static final String URL_LOGOUT = "/member/account/logout";
    public static final String URL_FORGET_PASSWORD = "/member/account/forget_password";
    public static final String URL_VERIFY_JITARSA = "/member/account/request_verify";
    public static final String URL_UPDATE_PROFILE = "/member/profile/update";
    public static final String URL_PROFILE_IMAGE = "/member/profile/image";
    public static final String URL_ADD_FAVORITE = "/member/favorite/add";
    public static final String URL_DELETE_FAVORITE = "/member/favorite/delete";
    public static final String URL_ADD_FRIEND = "/member/friend/add_friend";
    public static final String URL_ACCEPT_FRIEND = "/member/friend/accept_friend";

    // SOCIAL_READ
    public static final String URL_FEED = "/social/feed/all";
    public static final String URL_FRIEND_FEED = "/social/feed/friend";
    public static final String URL_PROFILE_FEED = "/social/feed/profile";
    public static final String URL_COMMENT = "/social/comment/list";
    public static final String URL_INCORRECT_COMMENT = "/social/report/comment";

    // SOCIAL_WRITE
    public static final String URL_LIKE_POST = "/social/topic/like";
    public static final String URL_SHARE = "/social/topic/share";
    public static final String URL_TOPIC_DELETE = "/social/topic/delete";
    public static final String URL_UPDATE_PERMISSION = "/social/topic/permission";
    public static final String URL_COMMENT_CREATE = "/social/comment/create";
    public static final String URL_COMMENT_DELETE = "/social/comment/delete";
    public static final String URL_USER_REPORT_TOPIC = "/social/report/topic_reasons";
    public static final String URL_USER_REPORT_COMMENT = "/social/report/comment_reasons";
    public static final String URL_INCORRECT = "/social/report/incorrect_reasons";
    public static final String URL_POST_REPORT = "/social/report/topic";

    // DOMAIN + URL (the first JSON calls)
    public static final String URL_GET_ALBUM = "/album/get";
    public static final String URL_GET_FRIEND = "/friend/get";
    public static final String URL_GET_FRIEND_REQUEST = "/friend/request/get";
    public static final String URL_REQUEST_FRIEND = "/friend/request";
    public static final String URL_LIST_POST_ALL = "/post/list/all";
    public static final String URL_LIST_POST_USER = "/post/list/user";

    // DOMAIN_V0 + URL
    public static final String URL_PROJECT = "jitarsa/project";
    public static final String URL_PROJECT_DETAIL = "jitarsa/project/detail";
    public static final String URL_IMAGE_IMPRESSION = "jitarsa/image_impression";
}
