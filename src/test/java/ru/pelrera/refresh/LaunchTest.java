/*
 * Opens the app's launcher activity through Launcher.launch and gives it two seconds of looper
 * time for its first answers. The test then checks that the activity is SplashActivity, that Start
 * fills its container, and that a given label is among the visible texts.
 */
package ru.pelrera.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelrera.refresh.ui.splash.SplashActivity;
import ru.pelrera.refresh.ui.splash.fragment.Start;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheStartScreen() throws Exception {
        Activity activity = Launcher.launch(2000);
        assertEquals(SplashActivity.class, activity.getClass());
        // The cast depends on SplashActivity being a FragmentActivity.
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof Start);
        assertTrue(Launcher.visibleTexts(activity.getWindow().getDecorView()).contains("Войти"));
    }
}
