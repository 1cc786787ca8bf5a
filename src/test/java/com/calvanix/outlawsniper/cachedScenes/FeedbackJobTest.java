/*
 * Taps the feedback button on the main menu and checks that it starts the feedback springboard
 * activity. It then plays the round trip Android would: the game activity is paused and stopped,
 * the feedback activity is built from the started intent, closed with back and torn down, and the
 * game is restarted. After one second of game time, the director must be running again on the main
 * menu with one bound service connection.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.scenes.Tags;
import com.crittercism.NewFeedbackSpringboardActivity;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void theFeedbackButtonOpensCrittercismAndBackReturnsToTheGame() {
        MainActivity activity = GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        MainMenu menu = (MainMenu) GameHarness.currentLayer();

        // the feedback menu holds the feedback button first, then the invite button
        GameHarness.tapMenuItem((CCMenuItem) menu.getChildByTag(Tags.MamboTag.kTagFeedBack).getChildren().get(0));
        // getNextStartedActivity returns the intent Robolectric recorded from the tap; if nothing
        // was started, the next line fails on the null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFeedbackSpringboardActivity.class.getName(), started.getComponent().getClassName());

        // the feedback screen covers the game; back closes it and the game comes back
        GameHarness.lifecycle.pause().stop();
        // Stopping the activity must pause the director; the matching check after the restart
        // shows that it unpauses.
        assertTrue(CCDirector.sharedDirector().isPaused());
        ActivityController<NewFeedbackSpringboardActivity> feedback =
                Robolectric.buildActivity(NewFeedbackSpringboardActivity.class, started).setup();
        feedback.get().onBackPressed();
        assertTrue(feedback.get().isFinishing());
        feedback.pause().stop().destroy();
        GameHarness.lifecycle.restart().start().resume();
        GameHarness.advance(1);
        assertFalse(CCDirector.sharedDirector().isPaused());
        assertTrue(GameHarness.currentLayer() instanceof MainMenu);
        // the network service, stopped with the game, is bound again
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }
}
