package ru.pelrera.refresh.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.network.RestUpsu;
import ru.pelrera.refresh.stub.BackendServer;

/** Steps the cart tests share: a filled cart, taps, rows, started screens, dialogs and the bank. */
final class CartSteps {

    private CartSteps() {
    }

    /**
     * The customer signed in against a fresh backend. ButterKnife drops clicks until a posted
     * re-enable runs, and a test that ended before it ran would leave later clicks dropped.
     */
    static BackendServer signIn() throws Exception {
        BackendServer server = TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        return server;
    }

    /** Puts one of each service into the cart, as the details sheet's "add" does. */
    static void fill(String... serviceIds) throws Exception {
        for (String id : serviceIds) {
            DatabaseHelper.addOrder(RestUpsu.getInstance().getApi().getService(id).execute().body(), 1);
        }
    }

    /** A click, then the main looper runs (ButterKnife takes one click per frame). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of a list that reads this text. */
    static View row(RecyclerView list, String text) throws Exception {
        View[] found = new View[1];
        TestBackend.until("a row with " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Launcher.visibleTexts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next screen this activity started for a result. */
    static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) throws Exception {
        TestBackend.until(screen.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** The message of the dialog shown last. */
    static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Robolectric's WebView loads nothing, so this does what it and the bank page would: posts the
     * 3-D Secure dialog's form to the ACS, submits the page's confirm or decline form to TermUrl,
     * and hands the address TermUrl redirects to to the dialog's WebViewClient.
     */
    static void bank(FragmentActivity activity, boolean confirm) throws Exception {
        TestBackend.until("the 3-D Secure dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("3DS") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("3DS")).getView() != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("3DS");
        Bundle args = dialog.getArguments();
        HttpURLConnection acs = post(args.getString("acs_url"), "PaReq=" + enc(args.getString("pa_req"))
                + "&MD=" + enc(args.getString("md")) + "&TermUrl=" + enc(args.getString("term_url")));
        Matcher paRes = Pattern.compile("name=\"PaRes\" value=\"([^\"]*)\"")
                .matcher(new Scanner(acs.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        paRes.find();
        HttpURLConnection term = post(args.getString("term_url"), "MD=" + enc(args.getString("md"))
                + "&PaRes=" + enc(confirm ? paRes.group(1) : ""));
        assertEquals(303, term.getResponseCode());
        WebView web = dialog.getView().findViewById(R.id.web_view_three_ds);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, term.getHeaderField("Location"));
    }

    private static HttpURLConnection post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
