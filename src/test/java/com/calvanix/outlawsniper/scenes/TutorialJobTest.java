/*
 * A first launch with no saved name should open the tutorial on the lines of bubble set "1" with
 * no name field shown. One tap on Next must move the popup to the target-practice arrow step.
 */
package com.calvanix.outlawsniper.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* A first launch with no name runs Lefty's tutorial, Next leads on to the arrow to practice, and the progress is saved. */
@RunWith(RobolectricTestRunner.class)
public class TutorialJobTest {

    @Test
    public void firstLaunchGreetsWithLeftyAndNextLeadsOn() {
        MainActivity activity = GameHarness.launch();
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        assertEquals(MainActivity.getBubbleArray("1"), NameEntry.bubble());
        // At this first step the name field must not be on screen.
        assertNull(activity.findViewById(R.id.enter_name_textfield));

        GameHarness.tap(NameEntry.nextButton());
        assertEquals(Tutorial.TutorialIds.kTargetPracticeArrow.ordinal(), Tutorial.popup.currentStep);
        // The step the app keeps is checked too, not only the one on screen, so the advance is
        // recorded beyond the popup.
        assertEquals(Tutorial.TutorialIds.kTargetPracticeArrow.ordinal(), activity.app.getTutorialStepKey());
    }
}
