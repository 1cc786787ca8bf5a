package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Tap a stranger in the saloon lineup to challenge him; both players go into the fight. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobTest {

    @Test
    public void tappingAStrangerChallengesHimAndBothFight() throws Exception {
        OtherDevice other = Challenge.launchWithStranger("ringo0001");
        String me = GlobalDID.getDeviceId();

        Challenge.tapStranger(other.did);

        assertNotNull(other.await("MSG_GOT_CHALLENGE::" + me, 10));
        assertTrue(Challenge.within(10, () -> GameHarness.currentLayer() instanceof PvPShootout));
        other.opponent = me;
        other.health = 80;
        // our pings reach him, his reach us with his health
        assertNotNull(other.await("PING::" + other.did + "::100::" + me, 10));
        Challenge.within(10, () -> MobileNetworkService.get().oppHealthFromSync.get() == 80);
        assertEquals(other.did, MobileNetworkService.get().oppDidFromSync.get());
        assertEquals(80, MobileNetworkService.get().oppHealthFromSync.get());
    }
}
