package com.calvanix.outlawsniper.scenes;

import android.widget.EditText;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import java.util.ArrayList;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.robolectric.RuntimeEnvironment;

/* The tutorial's name entry as a player meets it: a relaunch with saved progress, the overlay, Lefty's bubble. */
final class NameEntry {

    private NameEntry() {
    }

    /** A relaunch after the tutorial was left midway (progress saved): the game opens at name entry. */
    static MainActivity relaunchWithTutorialProgress() {
        // With the saved step at kTargetPracticeTwist, the next launch opens at name entry.
        // commit() writes the step before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putInt("com.calvanix.deadoralive.tutorialStep", Tutorial.TutorialIds.kTargetPracticeTwist.ordinal()).commit();
        MainActivity activity = GameHarness.launch();
        // Both waits must succeed: first the town, then the name field.
        if (!GameHarness.waitForLayer(MainMenu.class, 60) || !waitForField(activity, true)) {
            throw new AssertionError("the name entry did not show");
        }
        return activity;
    }

    /** Types the name into the overlay and taps Lefty's Next button. */
    static void enter(MainActivity activity, String name) {
        field(activity).setText(name);
        GameHarness.tap(nextButton());
        GameHarness.advance(0.5);
    }

    static EditText field(MainActivity activity) {
        return (EditText) activity.findViewById(R.id.enter_name_textfield);
    }

    static boolean waitForField(MainActivity activity, boolean shown) {
        // Waits up to 50 steps of 0.1 s until the field's presence matches shown. It serves for
        // waiting on the field to appear or to go.
        for (int i = 0; i < 50 && (field(activity) != null) != shown; i++) {
            GameHarness.advance(0.1);
        }
        return (field(activity) != null) == shown;
    }

    static CCNode nextButton() {
        return Tutorial.popup.getChildByTag(Tags.MamboTag.kTagTutorialPopupOkMenu).getChildByTag(Tags.MamboTag.kTagPopupNextBtn);
    }

    /** The lines in Lefty's speech bubble. */
    static ArrayList<String> bubble() {
        ArrayList<String> lines = new ArrayList<String>();
        for (CCLabel line : Tutorial.msgLines) {
            // Only labels still attached to a parent are on screen, so detached ones are skipped.
            if (line.getParent() != null) {
                lines.add(line.getString());
            }
        }
        return lines;
    }
}
