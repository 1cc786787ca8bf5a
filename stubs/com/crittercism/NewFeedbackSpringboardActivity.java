/*
 * Stand-in for the Crittercism SDK's feedback screen, which can't be had here.
 * A screen with a line of text; back finishes it. It sends nothing.
 */
package com.crittercism;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NewFeedbackSpringboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Feedback is not available.");
        setContentView(text);
    }
}
