/*
 * Builds a single scaled outline polygon as a CGPoint array and can shift it to a center point.
 * getVertices makes a new array on every call, so it keeps no cache, and getVerticesCenteredAt
 * moves the points of that fresh array in place before returning it.
 */
package com.calvanix.outlawsniper.sprites;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CGPoint;

public class TargetSprite {


    private static final String TAG = "targetVerticesSprite";


    /**
     * Returns a list holding one polygon whose vertices use the same fixed pairs as the head
     * outline in DefaultCharacter, each made with makeScaled and scaleFactor. The array is built
     * afresh on each call, so callers own it and may change it.
     */
    public static List<CGPoint[]> getVertices(float scaleFactor) {

        List<CGPoint[]> polygons = new ArrayList<CGPoint[]>();

        // Vertices are listed in outline order, and the last one joins back to the first to close
        // the shape; before scaling, y runs from 123 to 238.
        CGPoint[] targetVertices = new CGPoint[] {
                CGPoint.makeScaled(-1, 238, scaleFactor),
                CGPoint.makeScaled(5, 236, scaleFactor),
                CGPoint.makeScaled(11, 235, scaleFactor),
                CGPoint.makeScaled(14, 233, scaleFactor),
                CGPoint.makeScaled(19, 231, scaleFactor),
                CGPoint.makeScaled(21, 228, scaleFactor),
                CGPoint.makeScaled(24, 226, scaleFactor),
                CGPoint.makeScaled(27, 221, scaleFactor),
                CGPoint.makeScaled(29, 213, scaleFactor),
                CGPoint.makeScaled(30, 209, scaleFactor),
                CGPoint.makeScaled(31, 205, scaleFactor),
                CGPoint.makeScaled(31, 200, scaleFactor),
                CGPoint.makeScaled(31, 195, scaleFactor),
                CGPoint.makeScaled(33, 192, scaleFactor),
                CGPoint.makeScaled(34, 193, scaleFactor),
                CGPoint.makeScaled(36, 193, scaleFactor),
                CGPoint.makeScaled(37, 189, scaleFactor),
                CGPoint.makeScaled(36, 184, scaleFactor),
                CGPoint.makeScaled(35, 181, scaleFactor),
                CGPoint.makeScaled(33, 179, scaleFactor),
                CGPoint.makeScaled(31, 177, scaleFactor),
                CGPoint.makeScaled(30, 171, scaleFactor),
                CGPoint.makeScaled(28, 164, scaleFactor),
                CGPoint.makeScaled(26, 157, scaleFactor),
                CGPoint.makeScaled(21, 150, scaleFactor),
                CGPoint.makeScaled(15, 146, scaleFactor),
                CGPoint.makeScaled(11, 142, scaleFactor),
                CGPoint.makeScaled(12, 135, scaleFactor),
                CGPoint.makeScaled(13, 127, scaleFactor),
                CGPoint.makeScaled(1, 123, scaleFactor),
                CGPoint.makeScaled(-13, 124, scaleFactor),
                CGPoint.makeScaled(-21, 127, scaleFactor),
                CGPoint.makeScaled(-18, 134, scaleFactor),
                CGPoint.makeScaled(-19, 139, scaleFactor),
                CGPoint.makeScaled(-25, 144, scaleFactor),
                CGPoint.makeScaled(-29, 152, scaleFactor),
                CGPoint.makeScaled(-34, 157, scaleFactor),
                CGPoint.makeScaled(-35, 167, scaleFactor),
                CGPoint.makeScaled(-35, 176, scaleFactor),
                CGPoint.makeScaled(-40, 178, scaleFactor),
                CGPoint.makeScaled(-41, 186, scaleFactor),
                CGPoint.makeScaled(-42, 197, scaleFactor),
                CGPoint.makeScaled(-38, 198, scaleFactor),
                CGPoint.makeScaled(-37, 198, scaleFactor),
                CGPoint.makeScaled(-36, 200, scaleFactor),
                CGPoint.makeScaled(-34, 212, scaleFactor),
                CGPoint.makeScaled(-33, 219, scaleFactor),
                CGPoint.makeScaled(-31, 223, scaleFactor),
                CGPoint.makeScaled(-28, 223, scaleFactor),
                CGPoint.makeScaled(-24, 231, scaleFactor),
                CGPoint.makeScaled(-18, 234, scaleFactor),
                CGPoint.makeScaled(-10, 238, scaleFactor),
                CGPoint.makeScaled( -6, 237,scaleFactor)};

        polygons.add(targetVertices);

        return polygons;
    }

    /**
     * Shifts the polygon from getVertices by center and returns it as the only element of the
     * list.
     */
    public static List<CGPoint[]> getVerticesCenteredAt(final CGPoint center, float scaleFactor) {

		List<CGPoint[]> origPolygons = getVertices(scaleFactor);
		CGPoint[] orig = origPolygons.get(0);
		// The points are changed in place; they come from the fresh array built by the getVertices
		// call above. With center (100, 50), each scaled vertex gains 100 in x and 50 in y.
		for (int i = 0; i < orig.length; i++) {
			orig[i].x += center.x;
			orig[i].y += center.y;
		}
		// Removing and re-adding the same array leaves the list with that shifted array as its
		// only element.
		origPolygons.remove(0);
		origPolygons.add(orig);
		return origPolygons;
	}
}
