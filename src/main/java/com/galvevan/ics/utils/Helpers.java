package com.galvevan.ics.utils;

import android.widget.Button;

public class Helpers {
    // Shows the given string on the button and disables it while a sign-in runs.
    public static void makeProgressButton(Button button, int stringId) {
        button.setText(stringId);
        button.setEnabled(false);
    }
}
