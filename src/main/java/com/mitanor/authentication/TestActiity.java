/*
 * Mirrors the other activity: it passes the possibly null savedInstanceState to the base setup,
 * then shows the same layout.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.unity3d.ads.R;

public class TestActiity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.accessibility_custom_action_25);
    }
}
