/*
 * Activity whose creation runs the base Activity setup first, then shows one fixed layout resource
 * as its whole screen.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.ads.R;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.accessibility_custom_action_25);


    }
}
