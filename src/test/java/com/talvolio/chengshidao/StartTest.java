/*
 * Checks the app's start. The launcher intent opens UnityPlayerActivity, which becomes the static
 * instance, puts its player view first in the content frame, logs the SDK setup callback and keeps
 * the launch extras. The test then clears the log and checks which lifecycle, trim-memory and
 * input events reach the player, which logs each call under its tag.
 */
package com.talvolio.chengshidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensThePlayerSetsUpTheSdkAndForwardsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so this checks the manifest's
        // launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, launch.putExtra("unity", "-force-gles")).setup();
        UnityPlayerActivity activity = controller.get();

        assertSame(activity, UnityPlayerActivity.getInstance());
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The log shows that the SDK setup callback ran during setup.
        assertTrue(TestSupport.logs("test").contains("初始化回调成功"));
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));

        // The log is cleared so that only the events after this point are counted.
        ShadowLog.clear();
        controller.pause().resume();
        activity.onTrimMemory(Application.TRIM_MEMORY_RUNNING_CRITICAL);
        // Only the critical level gives lowMemory: five entries in all, with none from this call.
        activity.onTrimMemory(Application.TRIM_MEMORY_RUNNING_LOW);
        // A key event reaches the player, and the player reports it as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        List<String> got = TestSupport.logs(UnityPlayer.TAG);
        assertEquals(5, got.size());
        assertEquals(Arrays.asList("pause", "resume", "lowMemory"), got.subList(0, 3));
        assertTrue(got.get(3).contains("ACTION_MULTIPLE"));
        // The fifth entry is the touch, forwarded after the key event.
        assertTrue(got.get(4).contains("ACTION_DOWN"));
    }
}
