/*
 * Drives three screens through Robolectric against the test backend: the main screen's support
 * tab, the feedback page and the courier's barcode screen. Each test signs in where it needs to,
 * builds the activity and lets pending work run with Launcher.idle. It then checks either the
 * views or the intents the activity started.
 */
package ru.pelrera.refresh.postbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.postbox.PostBoxActivity;
import ru.pelrera.refresh.ui.support.SupportActivity;
import ru.pelrera.refresh.ui.support.SupportFragment;

/** The support tab, the feedback page and the courier's barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Calls TestBackend.fresh before every test, ahead of any sign-in or activity build.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.fresh();
    }

    @Test
    public void supportTabShowsATilePerContactAndOpensItsLink() throws Exception {
        TestBackend.signIn(TestBackend.CUSTOMER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.support).performClick();
        Launcher.idle(150);
        // The tab is recognised by its fragment tag SUPPORT, not by what is on screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SUPPORT") instanceof SupportFragment);
        RecyclerView tiles = activity.findViewById(R.id.supportItems);
        // The tiles arrive later than the click, so the test waits for exactly four children
        // before reading their texts. The texts are compared as sets, so tile order is not
        // checked.
        TestBackend.until("tiles", () -> tiles.getChildCount() == 4);
        assertEquals(new HashSet<>(Arrays.asList("Почта", "Позвонить", "Telegram", "WhatsApp")),
                new HashSet<>(Launcher.visibleTexts(tiles)));
        // The remaining contact view has to be GONE, not just invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.instagram).getVisibility());

        List<String> links = Arrays.asList("mailto:support@example.com", "tel:+78000000000",
                "https://t.me/example_support", "https://wa.me/78000000000");
        // getNextStartedActivity takes each started intent off the queue, so every click is
        // checked against its own intent. Only membership in the list is asserted, not which tile
        // gave which link.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            // The data string doubles as the failure message.
            assertTrue(link.getDataString(), links.contains(link.getDataString()));
        }
        // The separate call button must open the same phone link that the call tile opens.
        activity.findViewById(R.id.call).performClick();
        assertEquals("tel:+78000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        Launcher.idle(100);
    }

    @Test
    public void feedbackPageLoadsAndBackCloses() throws Exception {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Launcher.idle(400);
        // The WebView shadow records the last loaded address even though Robolectric renders
        // nothing.
        assertEquals("https://support-portal.example/feedback/", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        Launcher.idle(100);
    }

    @Test
    public void courierBarcodeScreenDrawsTheCode() throws Exception {
        TestBackend.signIn(TestBackend.COURIER);
        PostBoxActivity activity = Robolectric.buildActivity(PostBoxActivity.class).setup().get();
        Launcher.idle(200);
        BitmapDrawable code = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView3)).getDrawable();
        // Only the bitmap's width of 800 pixels is checked, not what the code encodes.
        assertEquals(800, code.getBitmap().getWidth());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        Launcher.idle(100);
    }
}
