/*
 * Holds the data for one tutorial step: its messages, a button flag, the tag it attaches to, and a
 * pointer rotation and position. The constructor sets only those fields. title, msg, nextAction,
 * app and mainMenu keep their defaults until a caller assigns them.
 */
package com.calvanix.outlawsniper.scenes;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.activities.MainActivity;

import java.util.ArrayList;

class TutorialStep {
    ArrayList<String> message_list;
    String title;
    String msg;
    String has_button;
    String nextAction;
    Tags.MamboTag addTo = null;
    AppState app;

    MainActivity mainMenu;
    float pointerRot;
    boolean pointerPos;

    public TutorialStep(ArrayList<String> message_list, String has_button, Tags.MamboTag tag, float pointerRot, boolean pointerPos)
    {
        this.message_list = message_list;
        this.has_button = has_button;
        this.addTo = tag;
        this.pointerRot = pointerRot;
        this.pointerPos = pointerPos;
    }
}
