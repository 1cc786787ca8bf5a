// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.types;

public class CGPoint {
    public float x, y;

    public CGPoint() {
    }

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static CGPoint make(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint make(double x, double y) {
        return new CGPoint((float) x, (float) y);
    }

    /** Fork: a point given in design units, multiplied by a scale. */
    public static CGPoint makeScaled(double x, double y, float scale) {
        return new CGPoint((float) (x * scale), (float) (y * scale));
    }

    public static CGPoint ccp(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint zero() {
        return new CGPoint(0, 0);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(CGPoint p) {
        x = p.x;
        y = p.y;
    }

    public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
        return new CGPoint(a.x + b.x, a.y + b.y);
    }

    public static CGPoint ccpSub(CGPoint a, CGPoint b) {
        return new CGPoint(a.x - b.x, a.y - b.y);
    }

    public static CGPoint ccpMult(CGPoint a, float s) {
        return new CGPoint(a.x * s, a.y * s);
    }

    public static CGPoint ccpNeg(CGPoint a) {
        return new CGPoint(-a.x, -a.y);
    }

    public static float ccpLength(CGPoint a) {
        return (float) Math.sqrt(a.x * a.x + a.y * a.y);
    }

    public static float ccpDistance(CGPoint a, CGPoint b) {
        return ccpLength(ccpSub(a, b));
    }

    /** Rotates v about pivot by angle radians (counter-clockwise). */
    public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
        float dx = v.x - pivot.x, dy = v.y - pivot.y;
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        return new CGPoint(pivot.x + dx * c - dy * s, pivot.y + dx * s + dy * c);
    }

    public static boolean equalToPoint(CGPoint a, CGPoint b) {
        return a.x == b.x && a.y == b.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
