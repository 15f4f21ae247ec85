/*
 * Runs the account flows end to end against the server that ServerTestBase starts fresh for each
 * test. Each API object is filled through its setters and passed to run(), and the assertions read
 * the parsed JSON answer. The sign-up test is a chain: each step relies on server state left by
 * the step before, from the duplicate check through the OTP to the final log-in. The other two
 * tests log in as members the server already holds. Every password travels as the MD5 of the plain
 * text plus MyConfiguration.SALT, the same transform that login() applies.
 */
package th.or.galrilix.royaljitarsa.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.or.galrilix.royaljitarsa.utils.MD5;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/** Sign-up, log-in and the member_id + token check, through the real API classes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    /** OTPComfirm's chain: the OTP sent to the phone, a wrong code refused, the right one, the register, a log-in. */
    @Test
    public void signUpChainEndsInALogInAndTakesTheEmail() throws Exception {
        String phone = "66891234567", email = "new.volunteer@example.com";
        // The password is hashed by hand because SubmitRegisterAPI takes it as given. The later
        // login(email, "secret123") salts and hashes the same plain text, so the two must match or
        // the final log-in fails.
        String password = new MD5().MD5("secret123" + MyConfiguration.SALT);
        // A 200 for an unused email and phone is the precondition for registering. The same check
        // at the end of the test expects 409.
        assertEquals(200, validate(email, phone).getInt("status"));

        // The OTP request names both the email and the phone. server.lastOtp(phone) then reads the
        // code the server issued for that phone.
        OTPRegisterAPI otp = new OTPRegisterAPI();
        otp.setEmail(email);
        otp.setPhoneNumber(phone);
        // Both verify calls pass this reference, so the wrong code and the right code are checked
        // against this one request.
        String ref = run(otp).getJSONObject("data").getString("otp_ref");

        // Picks a code that is sure to differ from the real one. If the last OTP for this phone is
        // 000000, the wrong guess is 111111; otherwise it is 000000.
        JSONObject wrong = verify(ref, "000000".equals(server.lastOtp(phone)) ? "111111" : "000000");
        assertNotEquals(200, wrong.getInt("status"));
        assertFalse(wrong.getString("message").isEmpty());
        // The right code still passes after a wrong attempt, so one bad try does not void the
        // reference.
        assertEquals(200, verify(ref, server.lastOtp(phone)).getInt("status"));

        // Registers the email and phone just verified, with the same hash given as both password
        // and confirmation.
        SubmitRegisterAPI register = new SubmitRegisterAPI();
        register.setIdentityCard("1209900567893");
        register.setLaserCode("AB1-2345678-90");
        register.setFirstname("ใจดี");
        register.setLastname("มีสุข");
        register.setBirthdate("1999-02-03");
        register.setEmail(email);
        register.setPhone(phone);
        register.setPassword(password);
        register.setConfirmPassword(password);
        register.setDepartmentID("2");
        register.setOrganizationID("2");
        assertEquals(200, run(register).getInt("status"));

        // The plain text is passed here because login() adds SALT and hashes it, which reproduces
        // the registered hash.
        JSONObject member = login(email, "secret123");
        assertEquals("1", member.getString("is_volunteer"));
        // full_name joins the first and last names with a single space.
        assertEquals("ใจดี มีสุข", member.getString("full_name"));
        // Only the last digit of the phone differs from the registered one, so a known email alone
        // is enough for the 409.
        JSONObject again = validate(email, "66891234568");
        assertEquals(409, again.getInt("status"));
        assertFalse(again.getString("message").isEmpty());
    }

    /**
     * Uses somchai's email with a wrong password, hashed the app's way. A refusal is 401 and
     * carries no data key, so no member fields leak.
     */
    @Test
    public void logInWithAWrongPasswordIsRefused() throws Exception {
        LoginAPI login = new LoginAPI();
        login.setUsername("somchai@example.com");
        login.setPassword(new MD5().MD5("not-his-password" + MyConfiguration.SALT));
        JSONObject answer = run(login);
        assertEquals(401, answer.getInt("status"));
        assertFalse(answer.has("data"));
    }

    /** A member call passes with the log-in token and is refused once log-out has dropped it. */
    @Test
    public void memberCallWithADroppedTokenIsRefused() throws Exception {
        // The same data object (member_id, email, token_login) feeds both profile calls, before
        // and after log-out.
        JSONObject me = login("somying@example.com", "somying1234");
        assertEquals("somying@example.com", profile(me).getJSONObject("data").getString("email"));

        LogoutAPI logout = new LogoutAPI();
        logout.setMemberID(me.getString("member_id"));
        logout.setTokenLogin(me.getString("token_login"));
        assertEquals(200, run(logout).getInt("status"));

        // This call sends the very token that just worked, so the 401 shows that log-out
        // invalidated it on the server.
        JSONObject refused = profile(me);
        assertEquals(401, refused.getInt("status"));
        assertFalse(refused.getString("message").isEmpty());
    }

    private static JSONObject validate(String email, String phone) throws Exception {
        ValidateDuplicateEmailAPI validate = new ValidateDuplicateEmailAPI();
        validate.setEmail(email);
        validate.setMobilePhone(phone);
        return run(validate);
    }

    private static JSONObject verify(String ref, String code) throws Exception {
        VerifyOTPAPI verify = new VerifyOTPAPI();
        verify.setOtpRef(ref);
        verify.setOtp(code);
        return run(verify);
    }

    /**
     * GetProfileAPI takes the member id, email and token together, all copied from the log-in
     * data.
     */
    private static JSONObject profile(JSONObject me) throws Exception {
        GetProfileAPI profile = new GetProfileAPI();
        profile.setMemberID(me.getString("member_id"));
        profile.setEmail(me.getString("email"));
        profile.setTokenLogin(me.getString("token_login"));
        return run(profile);
    }
}
