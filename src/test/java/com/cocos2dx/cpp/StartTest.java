/*
 * Starts the whole app through Host and checks what the start brings up. The real-name callback
 * prints its line during the start, and a toast appears from the third AppActivity on. Remote
 * config answers its defaults for keys that were never set, and the two authentication screens
 * open with their layout.
 */
package com.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.bz.simplesdk.realname.FakeApp;
import com.mitanor.authentication.MainActivity;
import com.mitanor.authentication.TestActiity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.privorio.toolkits.RemoteConfigLibrary;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithRealNameCallbacksAndTheThirdStartShowsTheToast() {
        // System.out is captured only while the start runs, because the real-name callback writes
        // to it there. The finally block restores the stream even if the start throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Host.start();
        } finally {
            System.setOut(out);
        }
        assertTrue(RuntimeEnvironment.getApplication() instanceof FakeApp);
        assertTrue(printed.toString().contains("realname resumed AppActivity"));
        // The printed line shows the start already resumed one AppActivity, so the two builds
        // below are the second and third.
        assertNull(ShadowToast.getLatestToast());
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNull(ShadowToast.getLatestToast());
        Robolectric.buildActivity(AppActivity.class).setup();
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void remoteConfigAnswersItsDefaults() throws Exception {
        Host.start();
        // Keys with no value yield false, 0L and an empty string.
        assertEquals(false, Host.call("RemoteConfigLibrary.getBoolean " + RemoteConfigLibrary.KEY_BANNER_ON_80));
        assertEquals(0L, Host.call("RemoteConfigLibrary.getLong " + RemoteConfigLibrary.KEY_FULL_ON_80));
        assertEquals("", Host.call("RemoteConfigLibrary.getString any"));
    }

    @Test
    public void authenticationScreensOpenWithTheirLayout() {
        // Each screen, once set up, has a single view in its content frame and is not finishing.
        for (Class<? extends Activity> screen : new Class[] {MainActivity.class, TestActiity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            assertFalse(activity.isFinishing());
        }
    }
}
