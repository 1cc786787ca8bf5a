/*
 * Holds a single string constant named as a Tapjoy action ID.
 */
package com.calvanix.outlawsniper;

public class TapjoyPPA {
  public static final String TJC_CHALLENGE_OPPONET_IN_OUTLAW_ = "YOUR_TAPJOY_ACTION_ID";
}
