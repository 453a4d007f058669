/*
 * Checks the byte-length and URL checks in ValidationUtil.
 */
package com.mibenia.ehanex.functional;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {

    @Test
    public void lengthIsCountedInBytesOfTheGivenEncoding() {
        // Two Hangul syllables: 6 bytes in UTF-8, 4 in EUC-KR.
        assertTrue(ValidationUtil.isOverLength("가나", "UTF-8", 5));
        // Four bytes fit within the limit of 5 bytes.
        assertFalse(ValidationUtil.isOverLength("가나", "EUC-KR", 5));
        // The limit is inclusive: 5 ASCII bytes are not over, while 6 are.
        assertFalse(ValidationUtil.isOverLength("abcde", "UTF-8", 5));
        assertTrue(ValidationUtil.isOverLength("abcdef", "UTF-8", 5));
    }

    @Test
    public void unknownEncodingIsNotOverLength() {
        // An unsupported charset name counts as not over, even with a limit of 1.
        assertFalse(ValidationUtil.isOverLength("abcdef", "NO-SUCH-CHARSET", 1));
    }

    @Test
    public void urlsAreCheckedAgainstTheWebPattern() {
        assertTrue(ValidationUtil.isValidUrl("https://www.shop.example/item/123"));
        // A bare host with no scheme passes, while text with spaces and the empty string fail.
        assertTrue(ValidationUtil.isValidUrl("shop.example"));
        assertFalse(ValidationUtil.isValidUrl("not a url"));
        assertFalse(ValidationUtil.isValidUrl(""));
        // A site code marked "102^" passes without the URL check.
        assertTrue(ValidationUtil.isValidUrl("102^amazon.com"));
    }
}
