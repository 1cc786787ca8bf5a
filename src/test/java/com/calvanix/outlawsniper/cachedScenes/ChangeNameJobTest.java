/*
 * Follows the whole change-name path through the ChangeNameDialog helper. A player named Wyatt
 * opens the dialog from the stats bar, finds his current name prefilled and submits a new one. The
 * checks then cover each place the name lives: the answer dialog, the closed change dialog, the
 * server's record for this device, the app state and, after another half second, the stats-bar
 * label.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.activities.MainActivity;

import gameserver.GameServer;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Tapping the name on the stats bar changes the player's name on the server and in the game. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameJobTest {

    @Test
    public void tappingTheNameChangesIt() throws Exception {
        ChangeNameDialog.launchNamed("Wyatt");
        MainActivity activity = (MainActivity) CCDirector.theApp;

        AlertDialog dialog = ChangeNameDialog.open();
        assertEquals("Wyatt", ChangeNameDialog.field(dialog).getText().toString());
        ChangeNameDialog.change(dialog, "Marshal");

        assertEquals("Name changed to Marshal!", ChangeNameDialog.answer(dialog));
        assertFalse(dialog.isShowing());
        assertEquals("Marshal", GameServer.startInProcess().player(GlobalDID.getDeviceId()).name);
        assertEquals("Marshal", activity.app.getPlayerName());
        GameHarness.advance(0.5);
        assertEquals("Marshal", ((CCLabel) ChangeNameDialog.nameOnStatsBar().getLabel()).getString());
    }
}
