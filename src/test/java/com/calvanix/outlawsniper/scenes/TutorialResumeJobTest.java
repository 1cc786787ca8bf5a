/*
 * Resumes at name entry, expecting the kTagRealOpp lines, and submits a valid name. Both the
 * server and the app must then hold that name. The field must disappear and the first-time flow
 * must be complete.
 */
package com.calvanix.outlawsniper.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/* A relaunch with tutorial progress saved resumes at name entry; a good name is created and ends the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialResumeJobTest {

    @Test
    public void relaunchResumesAtNameEntryAndTheNameIsCreated() throws Exception {
        MainActivity activity = NameEntry.relaunchWithTutorialProgress();
        assertEquals(MainActivity.getBubbleArray("kTagRealOpp"), NameEntry.bubble());

        NameEntry.enter(activity, "Wyatt");

        assertEquals("Wyatt", GameServer.startInProcess().player(GlobalDID.getDeviceId()).name);
        assertEquals("Wyatt", activity.app.getPlayerName());
        // Polls up to 50 steps of 0.1 for the overlay's field to be removed.
        assertTrue(NameEntry.waitForField(activity, false));
        assertTrue(activity.fueComplete);
        GameHarness.advance(0.5);
        // Half a unit more is given first, so the tutorial node has time to leave the current
        // layer.
        assertEquals(null, GameHarness.currentLayer().getChildByTag(Tags.MamboTag.kTagTutorial));
    }
}
