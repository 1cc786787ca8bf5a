/*
 * Resumes at name entry and submits a two-letter name. The bubble must switch to the nameShort
 * lines, the field must stay, and the first-time flow must stay incomplete.
 */
package com.calvanix.outlawsniper.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/* A name too short shows nameShort and keeps the overlay. */
@RunWith(RobolectricTestRunner.class)
public class TutorialNameShortJobTest {

    @Test
    public void aNameTooShortShowsNameShortAndKeepsTheOverlay() throws Exception {
        MainActivity activity = NameEntry.relaunchWithTutorialProgress();

        NameEntry.enter(activity, "Al");

        assertEquals(MainActivity.getBubbleArray("nameShort"), NameEntry.bubble());
        assertNotNull(NameEntry.field(activity));
        // startInProcess is used here only to reach the server; the player stored for this device
        // must still have an empty name.
        assertEquals("", GameServer.startInProcess().player(GlobalDID.getDeviceId()).name);
        assertFalse(activity.fueComplete);
    }
}
