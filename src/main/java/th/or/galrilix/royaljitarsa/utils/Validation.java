package th.or.galrilix.royaljitarsa.utils;

import java.util.regex.Pattern;

/**
 * The rule for an email address typed by the user.
 */
public class Validation {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    /** "name@host.tld": a name, an @, a host and a top-level domain of two letters or more. */
    public static boolean isEmailValid(String email) {
        return EMAIL.matcher(email).matches();
    }
}
