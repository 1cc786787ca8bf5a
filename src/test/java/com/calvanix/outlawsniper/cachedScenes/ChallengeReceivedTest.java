/*
 * Drives an incoming challenge end to end. The stranger device sends a start-challenge message
 * naming itself and this device. The test waits up to 15 seconds for the shootout layer, then
 * checks that the activity recorded the stranger's did and name.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.OtherDevice;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Incoming: another player challenges us (MSG_GOT_CHALLENGE); we go into the fight against him. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeReceivedTest {

    @Test
    public void anotherPlayersChallengeBringsUsIntoTheFightAgainstHim() throws Exception {
        OtherDevice other = Challenge.launchWithStranger("ringo0002");
        MainActivity activity = (MainActivity) org.cocos2d.nodes.CCDirector.theApp;
        String me = GlobalDID.getDeviceId();

        other.send("MSG_START_CHALLENGE::" + other.did + "::" + me);

        assertTrue(Challenge.within(15, () -> GameHarness.currentLayer() instanceof PvPShootout));
        assertEquals(other.did, activity.tempOppDid);
        assertEquals("Ringo", activity.tempOp.getName());
        // The stranger is told who he faces before the test waits up to 10 seconds for a PING
        // message carrying his did and this device's did.
        other.opponent = me;
        assertNotNull(other.await("PING::" + other.did + "::100::" + me, 10));
    }
}
