// Stand-in for the cocos2d-android engine (modified fork): a plain, non-rendering substitute written from the game's calls.
package org.cocos2d.types;

public class CGRect {
    public CGPoint origin;
    public CGSize size;

    public CGRect() {
        this(0, 0, 0, 0);
    }

    public CGRect(float x, float y, float w, float h) {
        origin = new CGPoint(x, y);
        size = new CGSize(w, h);
    }

    public static CGRect make(float x, float y, float w, float h) {
        return new CGRect(x, y, w, h);
    }

    public static CGRect make(CGPoint origin, CGSize size) {
        return new CGRect(origin.x, origin.y, size.width, size.height);
    }

    public static CGRect zero() {
        return new CGRect();
    }

    public static float minX(CGRect r) { return r.origin.x; }
    public static float minY(CGRect r) { return r.origin.y; }
    public static float maxX(CGRect r) { return r.origin.x + r.size.width; }
    public static float maxY(CGRect r) { return r.origin.y + r.size.height; }
    public static float midX(CGRect r) { return r.origin.x + r.size.width / 2; }
    public static float midY(CGRect r) { return r.origin.y + r.size.height / 2; }

    /**
     * Points on the right and top edges count as inside here, so a point at exactly maxX or maxY
     * is a hit; the engine's containsPoint, like CGRectContainsPoint, leaves those two edges out.
     */
    public static boolean containsPoint(CGRect r, CGPoint p) {
        return p.x >= minX(r) && p.x <= maxX(r) && p.y >= minY(r) && p.y <= maxY(r);
    }

    public static boolean intersects(CGRect a, CGRect b) {
        return !(maxX(a) < minX(b) || maxX(b) < minX(a) || maxY(a) < minY(b) || maxY(b) < minY(a));
    }

    @Override
    public String toString() {
        return "((" + origin.x + ", " + origin.y + "), (" + size.width + ", " + size.height + "))";
    }
}
