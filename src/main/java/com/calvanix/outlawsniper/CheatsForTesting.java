package com.calvanix.outlawsniper;

/** Debug cheats: rich fixes coins and gold, good son fixes the level at 30; both off. */
public class CheatsForTesting {

    public static boolean makeMeRich() {
        return false;
    }

    public static boolean makeMeGoodSon() {
        return false;
    }
}
