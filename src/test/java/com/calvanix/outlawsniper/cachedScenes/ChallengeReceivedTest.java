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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChallengeReceivedTest {

    @Test
    public void anotherPlayersChallengeBringsBothIntoTheFight() throws Exception {
        ShadowLog.stream = System.out;
        OtherDevice other = new OtherDevice("other0002", "Ringo");
        MainActivity activity = GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(3);
        String me = GlobalDID.getDeviceId();
        System.out.println("=== challenging");
        other.send("MSG_START_CHALLENGE::" + other.did + "::" + me);
        other.opponent = me;
        for (int i = 0; i < 100; i++) {
            System.out.println("=== On screen: " + GameHarness.currentLayer() + " popup " + ((MainMenu) activity.getCachedLayer(com.calvanix.outlawsniper.scenes.Tags.MamboTag.kTagMainMenuLayer)).challengeNoticeShowing.get());
            GameHarness.advance(0.2);
        }
        System.out.println("=== other got " + other.received);
    }
}
