package com.calvanix.outlawsniper.activities;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.cachedScenes.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnreachableServerStartTest {

    @Test
    public void splashShowsTheNoInternetMessageWhenTheServerCantBeReached() {
        // The server is never started, so every request fails.
        GameHarness.launch(false);
        GameHarness.advance(30);
        assertTrue(GameHarness.currentLayer() instanceof SplashScreen);
        // The latest dialog shown in the test, which must still be open after 30 s of game time.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The text is also the failure message, so a failing run shows what was shown instead.
        assertTrue(text, text.startsWith("An internet connection is required."));
    }
}
