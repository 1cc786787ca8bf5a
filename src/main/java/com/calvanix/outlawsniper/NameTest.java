package com.calvanix.outlawsniper;

public class NameTest {

    /** 0 = too short, 1 = too long, 2 = valid, 3 = spaces, 4 = invalid characters */
    public static int passesQualifications(String name) {
        if (name.length() < 4) {
            return 0; // name must be at least 4 characters long
        }
        if (name.length() >= 12) {
            return 1; // name must be less than 12 characters long
        }
        if (name.contains(" ")) {
            return 3; // name must not have any spaces
        }
        // Spaces already return 3 above, so 4 means any other character outside ASCII letters and
        // digits.
        if (!name.matches("[A-Za-z0-9]*")) {
            return 4;
        }
        return 2;
    }
}
