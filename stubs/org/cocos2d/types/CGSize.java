// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.types;

public class CGSize {
    public float width, height;

    public CGSize() {
    }

    public CGSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static CGSize make(float w, float h) {
        return new CGSize(w, h);
    }

    public static CGSize zero() {
        return new CGSize(0, 0);
    }

    public void set(float w, float h) {
        width = w;
        height = h;
    }

    @Override
    public String toString() {
        return "<" + width + ", " + height + ">";
    }
}
