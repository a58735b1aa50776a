/*
 * Runs whole purchases on PurchaseActivity: open a machine, wait for its offer, pick a volume and
 * a payment method in bottom sheets, pay, then check the screen and the backend's order. All
 * helpers share the controller and Purchase fields, which open replaces each time, so open must
 * run before any helper that touches purchase. Bank pages that a real WebView would show are
 * played with plain HTTP posts. tearDown restores the default locale and stops the presenter's
 * wait.
 */
package ru.pelrera.refresh.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.model.Order;
import ru.pelrera.refresh.network.Rest;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.purchase.PurchaseActivity;
import ru.pelrera.refresh.ui.purchase.purchase.Purchase;
import ru.pelrera.refresh.ui.web.ThreeDSDialog;
import ru.pelrera.refresh.utils.SPrefUtil;

/**
 * A machine purchase as the user runs it against the replacement backend (machine 1 sells coffee
 * for 120, machine 2 pours water at 1.25 an impulse; the customer has a saved card and 500 on
 * the balance). The backend moves an order on one status per read; the presenter's timer reads
 * every 4 s of real time, so the tests read as the timer does, through loadProduct.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Text on the final screen of a finished coffee order, matched as a substring by shows.
     */
    private static final String TAKE_DRINK = "Пожалуйста заберите свой товар";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built and restored in tearDown, because one test changes
     * the JVM-wide default.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<PurchaseActivity> controller;
    private Purchase purchase;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        TestBackend.signIn(TestBackend.CUSTOMER);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // purchase is null only when the test never opened a machine. Stopping the wait keeps the
        // presenter's timer from outliving the test.
        if (purchase != null) purchase.getPresenter().stopWaitingProductFromMachine();
    }

    @Test
    public void coffeePaidBySavedCardEndsOnTakeYourDrink() throws Exception {
        // Payment method 2 is stored before the screen opens, and in this test the first pay click
        // goes on without any method sheet.
        SPrefUtil.savePaymentParam(context, 2);
        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        assertTrue(shows("Кофемашина у входа"));
        click(R.id.pay);
        pollUntil("the end of the order", () -> shows(TAKE_DRINK));
        // On the final screen the pay button closes the activity.
        click(R.id.pay);
        assertTrue(controller.get().isFinishing());
    }

    /** Under the Russian locale too, the price goes back to the app and the server with a point. */
    @Test
    public void waterOfAChosenVolumePaidByBalance() throws Exception {
        // Under ru_RU the decimal separator is a comma: the volume shows as 1,5 while every price
        // must keep its point.
        Locale.setDefault(new Locale("ru", "RU"));
        open("2");
        View carousel = chooseWater(3);
        // Turning the carousel by three rows lands on the volume priced 11.25.
        assertTrue(texts(carousel).contains("Стоимость: 11.25 руб."));
        clickIn(sheet("WATER"), R.id.next);
        assertTrue(shows("1,5 л за 11.25 руб."));
        click(R.id.waterContinue);
        assertTrue(shows("11.25 руб."));
        click(R.id.pay);
        View methods = sheet("bottom_sheet_pay").getView();
        assertTrue(texts(methods).contains("Баланс: 500 руб."));
        // All that is asserted about the saved-card row is that its checkCard image has a
        // drawable.
        assertNotNull(((ImageView) methods.findViewById(R.id.checkCard)).getDrawable());
        clickIn(sheet("bottom_sheet_pay"), R.id.balance);
        // After balance is picked and the sheet's pay is pressed, the screen's own pay sends the
        // order.
        clickIn(sheet("bottom_sheet_pay"), R.id.pay);
        click(R.id.pay);
        pollUntil("the end of the order", () -> shows("Поставьте тару"));
        // The server balance drops by the price, 500 − 11.25 = 488.75, compared within 0.001.
        assertEquals(488.75f, Rest.getInstance().getApi().getUser().execute().body().getBalance(), 0.001f);
    }

    @Test
    public void waterAboveTheBalanceIsRefusedOnTheSpot() throws Exception {
        open("2");
        chooseWater(7);
        clickIn(sheet("WATER"), R.id.next);
        EditText count = sheet("WATER").getView().findViewById(R.id.count);
        // a lone separator and a comma are read without a crash
        for (String volume : new String[]{".", "0,25", "0.25"}) {
            // Every entry must raise the litres toast, and only the toast's opening words are
            // compared.
            count.setText(volume);
            clickIn(sheet("WATER"), R.id.next);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Кол-во литров"));
        }
        // 100 litres pass the sheet's check and cost 750, which is above the 500 balance.
        count.setText("100");
        clickIn(sheet("WATER"), R.id.next);
        assertTrue(shows("100 л за 750 руб."));
        click(R.id.waterContinue);
        click(R.id.pay);
        clickIn(sheet("bottom_sheet_pay"), R.id.balance);
        clickIn(sheet("bottom_sheet_pay"), R.id.pay);
        click(R.id.pay);
        // The refusal arrives as a dialog, and the order stays at PAYMENT_INITIATED.
        assertEquals("Недостаточно средств на балансе", dialogMessage());
        assertEquals("PAYMENT_INITIATED", lastOrder().getStatus());
    }

    @Test
    public void newCardPassesThreeDSecure() throws Exception {
        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        // With expiry 12/30 the payment goes to the bank page, shown as a dialog under the tag
        // 3DS.
        payByNewCard("12", "30");
        pollUntil("the bank page", () -> secureDialog() != null);
        confirmAtTheBank(secureDialog());
        Launcher.idle(100);
        // The dialog closes itself once it is handed the redirect address.
        assertNull(secureDialog());
        pollUntil("the end of the order", () -> shows(TAKE_DRINK));
    }

    @Test
    public void rejectedPaymentShowsItsDialog() throws Exception {
        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        // Expiry 01/20 leads to the rejection dialog instead of the bank page.
        payByNewCard("01", "20");
        pollUntil("the rejection", () -> "Оплата не успешна".equals(dialogMessage()));
        confirm();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancelByTheCrossAndWhenTheScreenStops() throws Exception {
        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        click(R.id.close);
        assertEquals("Отменить покупку?", dialogMessage());
        // Confirming the cancel question finishes the activity, and the server-side cancellation
        // is then waited for.
        confirm();
        assertTrue(controller.get().isFinishing());
        TestBackend.until("the order cancelled", () -> "CANCELED".equals(lastOrder().getStatus()));

        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        // Second half: leaving the screen with pause and stop also cancels the open order, with no
        // dialog involved.
        controller.pause().stop();
        TestBackend.until("the order cancelled", () -> "CANCELED".equals(lastOrder().getStatus()));
    }

    /** An order the server ends with SUCCESS stays done when the screen comes back. */
    @Test
    public void successStaysDoneOnResume() throws Exception {
        open("1");
        pollUntil("the coffee offer", () -> shows("Капучино"));
        // The backend keeps orders in a private map keyed by order id. Reflection sets the newest
        // order to SUCCESS directly instead of waiting for it to step there.
        Field orders = BackendServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        ((Map<Integer, JsonObject>) orders.get(server)).get(lastOrder().getId())
                .addProperty("status", "SUCCESS");
        pollUntil("the end of the order", () -> shows(TAKE_DRINK));
        // Pausing and resuming must not bring up a dialog again, and dialogMessage returns null
        // when none is showing.
        controller.pause().resume();
        Launcher.idle(200);
        assertNull(dialogMessage());
    }

    /** Leaving while the machine is still being asked stops there. */
    @Test
    public void leavingBeforeTheMachineAnswers() throws Exception {
        open("1");
        // The activity is destroyed straight after open, before the machine's first answer. The
        // 2.5 s idle lets late replies land, and the test fails only if one of them throws.
        controller.pause().stop().destroy();
        Launcher.idle(2500);
    }

    // ---- helpers

    private void open(String machine) {
        // The machine id travels as the intent extra named id.
        Intent intent = new Intent(context, PurchaseActivity.class).putExtra("id", machine);
        controller = Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
        // The machine fragment is kept for view lookups and for its presenter.
        purchase = (Purchase) controller.get().getMachineFragment();
    }

    /** Reads the order as the presenter's timer does until the condition holds. */
    private void pollUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Polling starts only once the order card is visible.
        TestBackend.until("the order", () -> purchase.getView().findViewById(R.id.card).getVisibility() == View.VISIBLE);
        // At most 30 reads, 100 ms apart. Each loadProduct call stands in for one timer tick, so
        // the condition is retested after every step.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            purchase.getPresenter().loadProduct();
            Launcher.idle(100);
        }
        // The failure names what never showed, for example "no the coffee offer".
        assertTrue("no " + what, condition.getAsBoolean());
    }

    /** Opens the volume sheet and turns the carousel by the given number of rows from the first. */
    private View chooseWater(int rows) throws InterruptedException {
        TestBackend.until("the water panel", () -> purchase.getView().findViewById(R.id.waterShow).isShown());
        click(R.id.waterShow);
        View view = sheet("WATER").getView();
        RecyclerView recycler = view.findViewById(R.id.recycler);
        TestBackend.until("the carousel", () -> recycler.getChildCount() > 1);
        // The scroll distance is rows times the first item's width, so 3 moves three item widths
        // from the start.
        recycler.smoothScrollBy(rows * recycler.getChildAt(0).getWidth(), 0);
        // The long idle lets the smooth scroll finish before the sheet is read.
        Launcher.idle(1000);
        return view;
    }

    private void payByNewCard(String month, String year) throws InterruptedException {
        click(R.id.pay);
        // The other-card option must be picked before the sheet's pay, which then opens the
        // add-card sheet.
        clickIn(sheet("bottom_sheet_pay"), R.id.anotherCard);
        clickIn(sheet("bottom_sheet_pay"), R.id.pay);
        View card = sheet("bottom_sheet_add_card").getView();
        ((EditText) card.findViewById(R.id.number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.name)).setText("IVAN PETROV");
        ((EditText) card.findViewById(R.id.expired_month)).setText(month);
        ((EditText) card.findViewById(R.id.expired_year)).setText(year);
        ((EditText) card.findViewById(R.id.cvv)).setText("123");
        // Only month and year vary between tests; number, name and CVV are fixed.
        clickIn(sheet("bottom_sheet_add_card"), R.id.addCard);
    }

    private ThreeDSDialog secureDialog() {
        // Null until the bank dialog is shown under tag 3DS, and null again once it has closed.
        return (ThreeDSDialog) controller.get().getSupportFragmentManager().findFragmentByTag("3DS");
    }

    /**
     * What the bank page does in the WebView (Robolectric's loads nothing): the form goes to the
     * ACS, its confirm button posts MD and PaRes to TermUrl, and the redirect that follows is the
     * address the dialog watches for.
     */
    private void confirmAtTheBank(ThreeDSDialog dialog) throws Exception {
        String md = dialog.getArguments().getString("md");
        String termUrl = dialog.getArguments().getString("term_url");
        // The ACS is posted the dialog's own arguments, each form-encoded.
        String page = post(dialog.getArguments().getString("acs_url"), "PaReq=" + enc(dialog.getArguments().getString("pa_req"))
                + "&MD=" + enc(md) + "&TermUrl=" + enc(termUrl)).body;
        // The PaRes value is cut from a hidden form field in the returned HTML. The whole page
        // becomes the failure message when the field is missing.
        Matcher paRes = Pattern.compile("name=\"PaRes\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, paRes.find());
        // TermUrl answers with a redirect, and only its Location header is used.
        String redirect = post(termUrl, "MD=" + enc(md) + "&PaRes=" + enc(paRes.group(1))).location;
        WebView web = dialog.getView().findViewById(R.id.web_view_three_ds);
        // Calling the WebViewClient with the redirect stands in for the WebView navigating there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    }

    private static Reply post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the first reply's Location header stays readable.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = new Reply();
        reply.location = c.getHeaderField("Location");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A status of 400 or above is read from the error stream. That stream may be null, which
        // leaves the body empty.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(body);
        }
        reply.body = body.toString(StandardCharsets.UTF_8);
        return reply;
    }

    /**
     * Holds the two parts of a reply that the bank steps use: the redirect target and the page
     * text.
     */
    private static class Reply {
        String location;
        String body;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private DialogFragment sheet(String tag) {
        // The WATER sheet belongs to the Purchase fragment's child manager; every other tag is
        // looked up in the activity's manager.
        FragmentManager manager = tag.equals("WATER")
                ? purchase.getChildFragmentManager() : controller.get().getSupportFragmentManager();
        DialogFragment sheet = (DialogFragment) manager.findFragmentByTag(tag);
        // A missing sheet, or one without a view yet, fails with its tag rather than a
        // NullPointerException later.
        assertTrue("no sheet " + tag, sheet != null && sheet.getView() != null);
        return sheet;
    }

    private void clickIn(DialogFragment sheet, int id) throws InterruptedException {
        sheet.getView().findViewById(id).performClick();
        // The 200 ms idle after each click lets the reaction settle before the next step; click
        // does the same.
        Launcher.idle(200);
    }

    private void click(int id) throws InterruptedException {
        purchase.getView().findViewById(id).performClick();
        Launcher.idle(200);
    }

    private boolean shows(String text) {
        for (String shown : texts(purchase.getView())) {
            // A substring match, so a needle like 11.25 is found inside a longer line.
            if (shown.contains(text)) return true;
        }
        return false;
    }

    private static java.util.List<String> texts(View view) {
        return Launcher.visibleTexts(view);
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
     * fails.
     */
    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(100);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for no dialog, a dialog of another kind, or one already dismissed.
        // Otherwise it returns the text of the standard message view.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The newest order as the backend lists it, which does not move it on. */
    private static Order lastOrder() {
        try {
            return Rest.getInstance().getApi().getOrders(1, 0).execute().body().getResults().get(0);
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so lambdas passed to until can call this
            // without a checked exception.
            throw new AssertionError(e);
        }
    }
}
