/*
 * Pins MD5's output: the digest of the text itself as 32 lowercase hex digits, with no salt added
 * by the class.
 */
package th.or.galrilix.royaljitarsa.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void digestIsLowercaseHexOfTheText() {
        assertEquals("5f933566e6a228758725650790720349", new MD5().MD5("password"));
    }
}
