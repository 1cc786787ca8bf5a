package com.calvanix.outlawsniper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameQualificationsTest {

    @Test
    public void passesQualificationsGivesTheFiveCodes() {
        // Each name breaks only one rule, so each case checks one code alone.
        assertEquals(0, NameTest.passesQualifications("Abc"));          // too short
        assertEquals(1, NameTest.passesQualifications("Abcdefghijkl")); // 12: too long
        assertEquals(2, NameTest.passesQualifications("Outlaw77"));     // valid
        assertEquals(3, NameTest.passesQualifications("Billy Kid"));    // spaces
        assertEquals(4, NameTest.passesQualifications("Billy&Kid"));    // invalid characters
    }
}
