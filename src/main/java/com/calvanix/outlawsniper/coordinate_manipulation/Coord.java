/*
 * A mutable pair of float coordinates.
 */
package com.calvanix.outlawsniper.coordinate_manipulation;

public class Coord {

    public float x;
    public float y;

    public Coord(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
