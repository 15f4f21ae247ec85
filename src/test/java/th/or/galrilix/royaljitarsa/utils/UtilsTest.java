/*
 * Checks the email and phone validators, Utils.validateEmail and Validation.isEmailValid, against
 * accepted and refused samples. The refused emails lack a dot after the @, lack the @, lack a
 * local part, or contain a space. The refused phones lack the leading 0, have nine or eleven
 * digits, contain a dash, or start with 66. That leaves ten digits beginning with 0 as the only
 * accepted phone form.
 */
package th.or.galrilix.royaljitarsa.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    /** The sign-up screen's rules: an email "xxx@xxx.xxx" and a phone "0xxxxxxxxx". */
    @Test
    public void emailAndPhoneRulesAcceptAndRefuse() {
        assertTrue(Utils.validateEmail("somchai@example.co.th"));
        assertTrue(Validation.isEmailValid("a.b+c@mail.com"));
        assertFalse(Utils.validateEmail("somchai@example"));
        assertFalse(Utils.validateEmail("somchai.example.com"));
        assertFalse(Validation.isEmailValid("@example.com"));
        assertFalse(Validation.isEmailValid("so mchai@example.com"));

        assertTrue(Utils.validPhone("0812345678"));
        assertFalse(Utils.validPhone("812345678"));
        assertFalse(Utils.validPhone("081234567"));
        assertFalse(Utils.validPhone("08123456789"));
        assertFalse(Utils.validPhone("081-234567"));
        assertFalse(Utils.validPhone("66812345678"));
    }
}
