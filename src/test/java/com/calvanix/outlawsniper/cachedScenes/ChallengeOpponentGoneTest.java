/*
 * Plays one fight against a stranger device and then silences it. Challenge launches the game with
 * the stranger, takes his challenge and reaches the draw. The stranger's pinging flag is then
 * cleared, and the game gets up to 60 seconds to reach the fight summary on its own, recorded as a
 * win for this side.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.OtherDevice;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Rule: when the opponent's pings stop for 15 s the fight ends, won: the opponent ran away. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeOpponentGoneTest {

    @Test
    public void theOpponentsPingsStoppingFor15sEndsTheFightAsWon() throws Exception {
        OtherDevice other = Challenge.launchWithStranger("ringo0004");
        MainActivity activity = (MainActivity) CCDirector.theApp;
        String me = GlobalDID.getDeviceId();
        Challenge.challengedBy(other);
        other.relay(me, "MSG_FORCE_FIGHT");
        Challenge.draw(20);

        other.pinging = false;
        // The clock starts at the moment pinging stops, so the later check can show that the
        // summary did not come too early.
        long stopped = System.currentTimeMillis();

        assertTrue(Challenge.within(60, () -> GameHarness.currentLayer() instanceof FightSummaryLayer));
        assertTrue(System.currentTimeMillis() - stopped > 10000); // not before his last ping is 15 s old
        assertEquals("true", activity.winLoseArgs.get("didUserWin"));
        assertEquals("opp_lost_internet", activity.winLoseArgs.get("reason"));
    }
}
