/*
 * Unit tests for CocosCollissionDetection.PointIsInObject, which returns the index of the polygon
 * that contains a point, or -1 when none does. Two squares supply the shapes: a 50-point head
 * stacked on a 100-point body.
 */
package com.calvanix.outlawsniper.collision_detection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.types.CGPoint;
import org.junit.Test;

public class CocosCollissionDetectionTest {

    /**
     * Returns the corners of an axis-aligned square starting at (x, y), listed counter-clockwise.
     */
    static ArrayList<CGPoint> square(float x, float y, float size) {
        return new ArrayList<CGPoint>(Arrays.asList(CGPoint.ccp(x, y), CGPoint.ccp(x + size, y),
                CGPoint.ccp(x + size, y + size), CGPoint.ccp(x, y + size)));
    }

    // head above body, as DefaultCharacter.getVerticesCenteredAt gives them
    static ArrayList<ArrayList<CGPoint>> polygons() {
        return new ArrayList<ArrayList<CGPoint>>(Arrays.asList(square(0, 100, 50), square(0, 0, 100)));
    }

    @Test
    public void pointInFirstPolygonGivesZero() {
        assertEquals(0, CocosCollissionDetection.PointIsInObject(CGPoint.ccp(25, 125), polygons()));
    }

    @Test
    public void pointInSecondPolygonGivesOne() {
        assertEquals(1, CocosCollissionDetection.PointIsInObject(CGPoint.ccp(75, 50), polygons()));
    }

    @Test
    public void pointInNoPolygonGivesMinusOne() {
        // (75, 125) is above the body (y 0 to 100) and to the right of the head (x 0 to 50), so
        // neither polygon contains it.
        assertEquals(-1, CocosCollissionDetection.PointIsInObject(CGPoint.ccp(75, 125), polygons()));
    }
}
