/*
 * Pins InputValidator's behaviour with example inputs, each assertion fixing one accepted or
 * rejected form. Trimming, separators, digit counts and time padding all show up here, so a change
 * to any of those rules breaks a named case.
 */
package kr.go.mw.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kr.go.mw.AppTest;

/** The rules the opinion form rests on: its e-mail and mobile checks, and the hours it reads. */
public class InputValidatorTest extends AppTest {

    @Test
    public void emailOfTheForm() {
        assertTrue(InputValidator.isValidEmail("me.you-1@mail.example.co.kr"));
        // Spaces around an address are still accepted.
        assertTrue(InputValidator.isValidEmail(" me@example.com "));
        assertFalse(InputValidator.isValidEmail(""));
        assertFalse(InputValidator.isValidEmail("me@example"));
        assertFalse(InputValidator.isValidEmail("me.example.com"));
        assertFalse(InputValidator.isValidEmail("me@exam ple.com"));
        // A digit in the last domain label fails the check.
        assertFalse(InputValidator.isValidEmail("me@example.c0m"));
    }

    @Test
    public void mobileNumberOfTheForm() {
        assertTrue(InputValidator.isValidPhone("010-1234-5678"));
        assertTrue(InputValidator.isValidPhone("01012345678"));
        // Spaces work as separators, and the 011 prefix passes as well as 010.
        assertTrue(InputValidator.isValidPhone("011 123 4567"));
        assertFalse(InputValidator.isValidPhone(""));
        // Three digits in each of the last two groups is too few.
        assertFalse(InputValidator.isValidPhone("010-123-456"));
        // A number starting 02 rather than 010 or 011 fails.
        assertFalse(InputValidator.isValidPhone("02-1234-5678"));
        // Five digits in the last group, twelve in all, is too many.
        assertFalse(InputValidator.isValidPhone("010-1234-56789"));
        assertFalse(InputValidator.isValidPhone("010-abcd-5678"));
    }

    @Test
    public void hoursFromTheServer() {
        assertEquals("09:30", InputValidator.convertTime("0930"));
        // 2400 becomes 24:00 and does not wrap to 00:00.
        assertEquals("24:00", InputValidator.convertTime("2400"));
        // A time that already has its colon comes back unchanged.
        assertEquals("18:00", InputValidator.convertTime("18:00"));
        assertEquals("", InputValidator.convertTime(""));
        assertEquals("", InputValidator.convertTime(null));
        // Three digits give an empty string, so no leading zero is padded in.
        assertEquals("", InputValidator.convertTime("930"));
    }
}
