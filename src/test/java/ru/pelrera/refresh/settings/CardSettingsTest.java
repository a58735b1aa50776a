/*
 * Exercises the payment settings page: choosing the card method, linking a new card through a 3-D
 * Secure step played over plain HTTP, and deleting the card. It also checks that a bad number is
 * refused with the server's card unchanged, and that the payments wrapper and the settings tabs
 * switch cleanly. openCards must run first, because it fills the activity and page fields that
 * every helper reads. Server-side card state is checked through serverUser, local choices through
 * SPrefUtil.
 */
package ru.pelrera.refresh.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrera.refresh.settings.SettingsScreens.alert;
import static ru.pelrera.refresh.settings.SettingsScreens.serverUser;
import static ru.pelrera.refresh.settings.SettingsScreens.tap;
import static ru.pelrera.refresh.settings.SettingsScreens.text;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.ui.payments.Payments;
import ru.pelrera.refresh.ui.settings.Settings;
import ru.pelrera.refresh.ui.settings.SettingsPayment;
import ru.pelrera.refresh.ui.settings.user.SettingsUser;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.SPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class CardSettingsTest {

    private MainActivity activity;
    private View page;

    private void openCards() throws Exception {
        activity = SettingsScreens.open(TestBackend.CUSTOMER, 1);
        page = SettingsScreens.page(activity, SettingsPayment.class).getView();
        // The seeded card shows masked, keeping its first six and last four digits.
        assertEquals("424242******4242", text(page, R.id.cardNumber));
    }

    private void addCard(String number) {
        ((EditText) page.findViewById(R.id.number)).setText(number);
        ((EditText) page.findViewById(R.id.name)).setText("IVAN PETROV");
        ((EditText) page.findViewById(R.id.expired_month)).setText("12");
        ((EditText) page.findViewById(R.id.expired_year)).setText("35");
        ((EditText) page.findViewById(R.id.cvv)).setText("123");
        // Every add uses the same name, expiry 12/35 and CVV; only the number varies.
        tap(page.findViewById(R.id.add_card));
    }

    private boolean overlayGone() {
        // The progress overlay is GONE once a request has ended, and tests wait on it together
        // with the card number.
        return page.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE;
    }

    /**
     * Robolectric's WebView loads nothing, so this does what it and the bank page would: post the
     * dialog's PaReq, MD and TermUrl to the ACS, submit the page's confirm form to TermUrl, and
     * hand the address TermUrl redirects to to the dialog's WebViewClient.
     */
    private void confirm3ds() throws Exception {
        // The dialog appears only after the add request answers, so it is waited for rather than
        // looked up at once.
        TestBackend.until("3-D Secure dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("3DS") != null);
        ThreeDSDialog dialog = (ThreeDSDialog) activity.getSupportFragmentManager().findFragmentByTag("3DS");
        Bundle args = dialog.getArguments();
        HttpURLConnection acs = post(args.getString("acs_url"), "PaReq=" + enc(args.getString("pa_req"))
                + "&MD=" + enc(args.getString("md")) + "&TermUrl=" + enc(args.getString("term_url")));
        // getInputStream reads the ACS reply, and HttpURLConnection throws there on an error
        // status, which fails the test.
        String html = new String(acs.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher paRes = Pattern.compile("name=\"PaRes\" value=\"([^\"]+)\"").matcher(html);
        assertTrue(paRes.find());
        HttpURLConnection term = post(args.getString("term_url"), "MD=" + enc(args.getString("md"))
                + "&PaRes=" + enc(paRes.group(1)));
        // Redirects are off, so TermUrl's 303 and its Location stay visible.
        assertEquals(303, term.getResponseCode());
        WebView web = dialog.getView().findViewById(R.id.web_view_three_ds);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, term.getHeaderField("Location"));
    }

    @Test
    public void cardIsLinkedThrough3dsThenDeleted() throws Exception {
        // The lunch-card flag is set before the page is built; the last part of the test picks
        // that method.
        SPrefUtil.setYandexEatEnabled(RuntimeEnvironment.getApplication(), true);
        openCards();
        tap(page.findViewById(R.id.card_method_label));
        assertTrue(((CheckBox) page.findViewById(R.id.card_method)).isChecked());
        // Choosing the card method stores 2.
        assertEquals(2, SPrefUtil.getPaymentParam(activity));

        addCard("5555 5555 5555 4444");
        confirm3ds();
        // Waiting for both the new mask and a hidden overlay makes the server check run only after
        // the link request has ended.
        TestBackend.until("new card shown", () -> text(page, R.id.cardNumber).equals("555555******4444") && overlayGone());
        assertEquals("555555******4444", serverUser().getCardPan());

        tap(page.findViewById(R.id.delete));
        alert(true);
        TestBackend.until("card deleted", () -> page.findViewById(R.id.my_card_layout).getVisibility() == View.GONE);
        // Deleting empties the server's pan and resets the stored method to 0.
        assertEquals("", serverUser().getCardPan());
        assertEquals(0, SPrefUtil.getPaymentParam(activity));

        // with the lunch card chosen, a newly linked card leaves that choice
        tap(page.findViewById(R.id.yandex_eat_method_label));
        addCard("5555 5555 5555 4444");
        confirm3ds();
        TestBackend.until("card linked again", () -> text(page, R.id.cardNumber).equals("555555******4444") && overlayGone());
        // Linking keeps the lunch-card choice, stored as 5, instead of switching back to 2.
        assertEquals(5, SPrefUtil.getPaymentParam(activity));
    }

    @Test
    public void badCardNumberIsRefusedBeforeAnyRequest() throws Exception {
        openCards();
        addCard("4242 4242 4242 4241");
        // alert(true) yields the shown alert text. The overlay never showed and the server still
        // holds the seeded card.
        assertEquals(activity.getString(R.string.cardNumberNotCorrect), alert(true));
        assertTrue(overlayGone());
        assertEquals("424242******4242", serverUser().getCardPan());
    }

    @Test
    public void paymentsWrapperShowsTheCardsAndSettingsTabsComeBack() throws Exception {
        openCards();
        // Payments is shown under tag PAYMENTS and must host SettingsPayment in its in_container
        // slot, with the card number visible.
        activity.changeFragment(Payments.getInstance(), "PAYMENTS");
        TestBackend.until("cards in the wrapper", () -> {
            Payments payments = (Payments) activity.getSupportFragmentManager().findFragmentByTag("PAYMENTS");
            return payments != null && payments.getChildFragmentManager().findFragmentById(R.id.in_container) instanceof SettingsPayment
                    && payments.getView().findViewById(R.id.cardNumber).isShown();
        });
        activity.changeFragment(Settings.getInstance(), "SETTINGS");
        // Back on Settings, the user page's name field must be shown again.
        Launcher.idle(300);
        assertTrue(SettingsScreens.page(activity, SettingsUser.class).getView().findViewById(R.id.name).isShown());
    }

    private static String enc(String value) throws Exception {
        // Naming the charset as a string makes encode declare UnsupportedEncodingException, hence
        // throws Exception.
        return URLEncoder.encode(value, "UTF-8");
    }

    private static HttpURLConnection post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The connection is returned with its reply unread; the caller reads it through
        // getInputStream or getResponseCode.
        return c;
    }
}
