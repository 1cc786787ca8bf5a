/*
 * Holds one global float scale factor, starting at 1.
 */
package com.calvanix.outlawsniper;

public class Scale {
  public static float TPScale = 1f;
}
