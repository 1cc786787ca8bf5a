package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RandomDuelRunAwayTest {

    @Test
    public void runningAwayFromTheBotLosesAndTheNextDuelStartsAfresh() {
        Duel.onWifi();
        MainActivity activity = GameHarness.launchNamed("Slim");
        PvPShootout pvp = Duel.quickDraw();
        GameHarness.advance(1);

        // the run button of the prefight screen (the shootout hides its own from the holster on)
        GameHarness.tapInItsMenu(GameHarness.item("runAwayButtonClicked"));

        assertTrue(GameHarness.waitForLayer(FightSummaryLayer.class, 10));
        assertEquals("false", activity.winLoseArgs.get("didUserWin"));
        assertEquals("you_ran_away", activity.winLoseArgs.get("reason"));

        // a duel left by the back key, then another: this holds its own opponent alone, and one menu of special items
        GameHarness.tapItem(GameHarness.item("doneButtonPressed"));
        Duel.quickDraw();
        activity.onBackPressed();
        PvPShootout again = Duel.quickDraw();
        GameHarness.advance(1);
        assertEquals(Collections.singleton(activity.tempOppDid), again.characters.keySet());
        assertEquals(1, again.getChildren().stream()
                .filter(child -> child.getTag() == Tags.MamboTag.kTagSpecialItemsMenu.ordinal()).count());
    }
}
