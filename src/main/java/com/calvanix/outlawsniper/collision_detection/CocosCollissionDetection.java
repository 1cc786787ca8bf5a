/*
 * Hit-tests a point against a list of polygons and gives the index of the first polygon that holds
 * it.
 */
package com.calvanix.outlawsniper.collision_detection;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;

public class CocosCollissionDetection {

    /** Returns the index of the first polygon that holds the point, or -1 if none does. */
    public static int PointIsInObject(CGPoint p, ArrayList<ArrayList<CGPoint>> polygons) {
        for (int i = 0; i < polygons.size(); i++) {
            if (PointIsInPolygon(p, polygons.get(i))) {
                return i;
            }
        }
        return -1;
    }

    // even-odd ray casting
    static boolean PointIsInPolygon(CGPoint p, ArrayList<CGPoint> polygon) {
        boolean inside = false;
        // j trails i, so the closing edge from the last vertex back to the first is tested too; an
        // empty polygon gives false.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            CGPoint a = polygon.get(i);
            CGPoint b = polygon.get(j);
            // Counts edges that straddle the point's row and cross it to the right; the straddle
            // test keeps b.y - a.y nonzero. For the square (0,0)-(2,2) and point (1,1), only the
            // edge at x=2 counts, so the point is inside.
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
