/*
 * Declares an empty class in the sprites package with no members.
 */
package com.calvanix.outlawsniper.sprites;

public class SpriteList {
}
