/*
 * Hashes a string into lowercase hex with MessageDigest. Salting is left to the caller.
 */
package th.or.galrilix.royaljitarsa.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text, the way passwords are sent: MD5(password + MyConfiguration.SALT).
 */
public class MD5 {

    /** The digest of text's UTF-8 bytes as 32 lowercase hex digits. */
    public String MD5(String text) {
        try {
            // The bytes are always UTF-8, so the digest does not depend on the device's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits. For example, byte 0x0a gives "0a", so the result is always 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
