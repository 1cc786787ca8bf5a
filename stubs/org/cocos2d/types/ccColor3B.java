// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.types;

public class ccColor3B {
    public int r, g, b;

    public ccColor3B(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public static ccColor3B ccc3(int r, int g, int b) {
        return new ccColor3B(r, g, b);
    }

    public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);
    public static final ccColor3B ccYELLOW = new ccColor3B(255, 255, 0);
    public static final ccColor3B ccBLUE = new ccColor3B(0, 0, 255);
    public static final ccColor3B ccGREEN = new ccColor3B(0, 255, 0);
    public static final ccColor3B ccRED = new ccColor3B(255, 0, 0);
    public static final ccColor3B ccMAGENTA = new ccColor3B(255, 0, 255);
    public static final ccColor3B ccBLACK = new ccColor3B(0, 0, 0);
    public static final ccColor3B ccORANGE = new ccColor3B(255, 127, 0);
    public static final ccColor3B ccGRAY = new ccColor3B(166, 166, 166);

    @Override
    public String toString() {
        return "(" + r + ", " + g + ", " + b + ")";
    }
}
