/*
 * Brings a fight with a stranger to the draw and reads this side's health. The stranger then
 * relays a shot message, and the test checks that health dropped by exactly 20.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.OtherDevice;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Rule: a shot relayed from the other side lowers this side's health by its damage. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeShotTest {

    @Test
    public void aRelayedShotLowersOurHealthByItsDamage() throws Exception {
        OtherDevice other = Challenge.launchWithStranger("ringo0003");
        MainActivity activity = (MainActivity) CCDirector.theApp;
        String me = GlobalDID.getDeviceId();
        Challenge.challengedBy(other);
        other.relay(me, "MSG_FORCE_FIGHT"); // his holster countdown ended: the draw
        Challenge.draw(20);
        int before = activity.playerHealth_a.get();

        other.relay(me, "MSG_SHOT::20::80");

        // Polls in 0.1 s steps at most 50 times, 5 s of game time, and stops as soon as health
        // changes; for example, before at 100 makes the assertion expect 80.
        for (int i = 0; i < 50 && activity.playerHealth_a.get() == before; i++) GameHarness.advance(0.1);
        assertEquals(before - 20, activity.playerHealth_a.get());
    }
}
