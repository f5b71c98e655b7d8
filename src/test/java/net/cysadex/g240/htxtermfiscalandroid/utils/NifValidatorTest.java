package net.cysadex.g240.htxtermfiscalandroid.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NifValidatorTest {

    private final NifValidator validator = new NifValidator();

    @Test
    public void nieTakesItsLeadingLetterAsADigitBeforeTheNifLetter() {
        assertTrue(validator.isValid("X1234567L"));
        assertTrue(validator.isValid("Y1234567X"));
        assertTrue(validator.isValid("Z1234567R"));
        assertTrue(validator.isValid(" y1234567x "));
        assertFalse(validator.isValid("X1234567X"));
        assertFalse(validator.isValid("Y1234567L"));
    }

    @Test
    public void cifControlIsADigitOrItsLetter() {
        assertTrue(validator.isValid("A58818501"));
        assertTrue(validator.isValid("P5881850A"));
        assertTrue(validator.isValid("B00000000"));
        assertTrue(validator.isValid("Q0000000J"));
        assertTrue(validator.isValid("G23456783"));
        assertFalse(validator.isValid("A58818502"));
        assertFalse(validator.isValid("P5881850B"));
        assertFalse(validator.isValid("G23456784"));
    }

    @Test
    public void malformedIdsAreRefused() {
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid(""));
        assertFalse(validator.isValid("1234567Z"));
        assertFalse(validator.isValid("123456789"));
        assertFalse(validator.isValid("I58818501"));
        assertFalse(validator.isValid("A5881850K"));
        assertFalse(validator.isValid("W1234567L"));
    }
}
