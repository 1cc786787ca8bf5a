/*
 * Submits two names that must not reach the server, the current name and a two-letter one, each
 * through a freshly opened dialog. It expects no answer dialog for either; answer returns null
 * when no newer dialog appears within 5 seconds.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.activities.MainActivity;

import gameserver.GameServer;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* An unchanged name or one NameTest refuses doesn't reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameNotSentJobTest {

    @Test
    public void anUnchangedOrRefusedNameIsNotSent() throws Exception {
        ChangeNameDialog.launchNamed("Wyatt");
        MainActivity activity = (MainActivity) CCDirector.theApp;

        AlertDialog unchanged = ChangeNameDialog.open();
        ChangeNameDialog.change(unchanged, "Wyatt");
        assertNull(ChangeNameDialog.answer(unchanged));

        AlertDialog refused = ChangeNameDialog.open();
        ChangeNameDialog.change(refused, "Al");
        assertNull(ChangeNameDialog.answer(refused));

        // The server record's name is still empty, so neither submission was stored, and the app
        // keeps the launch name.
        assertEquals("", GameServer.startInProcess().player(GlobalDID.getDeviceId()).name);
        assertEquals("Wyatt", activity.app.getPlayerName());
        assertTrue(PresenceChannel.freeOnServer.get()); // the player can be challenged again
    }
}
