/*
 * Puts FragmentLogin in as the whole content view.
 */
package com.galvevan.ics.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevan.ics.fragments.FragmentLogin;

// The launcher: it shows the sign-in screen.
public class ActivityLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, and replacing it here
        // would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentLogin()).commit();
        }
    }
}
