/*
 * Tests three PatternMatch validators, each of which must reject null.
 */
package com.vallato.bftnew.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PatternMatchTest {

    @Test
    public void phoneAndPasswordRules() {
        // isMobile needs exactly eleven digits with a leading 1: ten or twelve digits, a leading 2
        // or a letter fail.
        assertTrue(PatternMatch.isMobile("13800471001"));
        assertFalse(PatternMatch.isMobile("1380047100"));
        assertFalse(PatternMatch.isMobile("138004710011"));
        assertFalse(PatternMatch.isMobile("23800471001"));
        assertFalse(PatternMatch.isMobile("1380047100a"));
        assertFalse(PatternMatch.isMobile(null));
        // isPassword takes any non-empty string, even one character.
        assertTrue(PatternMatch.isPassword("a"));
        assertFalse(PatternMatch.isPassword(""));
        assertFalse(PatternMatch.isPassword(null));
        // isNewPassword needs exactly six digits; a leading zero counts.
        assertTrue(PatternMatch.isNewPassword("012345"));
        assertFalse(PatternMatch.isNewPassword("12345"));
        assertFalse(PatternMatch.isNewPassword("1234567"));
        assertFalse(PatternMatch.isNewPassword("12345a"));
        assertFalse(PatternMatch.isNewPassword(null));
    }
}
