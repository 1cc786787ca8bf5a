package com.calvanix.outlawsniper.activities;

import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.cachedScenes.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startPassesTheSplashToTheMainMenu() {
        GameHarness.launchNamed("Slim");
        // Checked right after launch, before any game time has passed.
        assertTrue(GameHarness.currentLayer() instanceof SplashScreen);
        // Up to 60 s of game time.
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
    }
}
