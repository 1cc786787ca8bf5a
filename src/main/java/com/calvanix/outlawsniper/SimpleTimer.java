/*
 * Adds up elapsed wall-clock milliseconds per label. start records a timestamp, stop adds the time
 * since then to a running total, and printAll logs the totals in label order.
 */
package com.calvanix.outlawsniper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SimpleTimer {
  public static HashMap<String, Long> times = new HashMap<String, Long> ();
  public static HashMap<String, Long> atimes = new HashMap<String, Long> ();
  public void timer () {

  }

  public static void start (String s) {
    times.put (s, new Long (System.currentTimeMillis ()));
  }
  public static void stop (String s) {
    // stop needs an earlier start for the same label; otherwise times.get returns null and the
    // unboxing throws.
    Long t = new Long (System.currentTimeMillis () - times.get (s).longValue ());

    Long t2 = atimes.get (s);
    if (t2 == null) {
      atimes.put (s, t);
    } else {
      atimes.put (s, t2 + t);
    }
  }

  public static void printAll () {
    Map<String, Long> map = new TreeMap<String, Long> (atimes);
    Set<String> keys = map.keySet ();
    for (String k : keys) {
      MLog.d ("stimer", k.toString () + ": " + atimes.get (k));
    }
  }
}
