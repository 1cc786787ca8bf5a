package com.calvanix.outlawsniper;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/*
 * The program's start (not a test): launches MainActivity in its host with the stand-in
 * game server, prints the game's log and the layer on screen each time it changes, for
 * -Dseconds of game time (30 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        // Sends the game's log to standard output.
        ShadowLog.stream = System.out;
        GameHarness.launch();
        double seconds = Double.parseDouble(System.getProperty("seconds", "30"));
        String shown = null;
        // Polls ten times per second of game time and prints only when the layer's class changes;
        // "none" means no layer is on screen.
        for (int i = 0; i < seconds * 10; i++) {
            CCNode layer = GameHarness.currentLayer();
            String name = layer == null ? "none" : layer.getClass().getSimpleName();
            if (!name.equals(shown)) {
                System.out.println("=== On screen: " + name);
                shown = name;
            }
            GameHarness.advance(0.1);
        }
    }
}
