/*
 * Robolectric tests take AddBoxActivity, signed in as the courier, through its steps: choose a
 * locker, enter the recipient, show the barcode, enter the cell number, and the end screen. step
 * reads the fragment in R.id.container. tap clicks a view inside that fragment and then idles
 * through Launcher so the next step is in place. title reads the shared heading. The first test
 * confirms the parcel reached the backend by repeating it with a direct HTTP request and expecting
 * the cell-taken error. The others cover the range dialog, a refused cell with its retry dialog,
 * and the locker list when its last page lands during a search.
 */
package ru.pelrera.refresh.postbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelrera.refresh.Launcher;
import ru.pelrera.refresh.R;
import ru.pelrera.refresh.TestBackend;
import ru.pelrera.refresh.adapter.PostBoxAdapter;
import ru.pelrera.refresh.stub.BackendServer;
import ru.pelrera.refresh.ui.postbox.addBox.AddBoxActivity;
import ru.pelrera.refresh.ui.postbox.fragments.BoxBarcode;
import ru.pelrera.refresh.ui.postbox.fragments.BoxEnd;
import ru.pelrera.refresh.ui.postbox.fragments.BoxInputNumber;
import ru.pelrera.refresh.ui.postbox.fragments.BoxInputPhone;

/** The courier's parcel drop-off, started by its intent as the profile's parcel button starts it. */
@RunWith(RobolectricTestRunner.class)
public class AddBoxTest {

    /**
     * The server is kept for its base URL and courier token, which the direct parcel request
     * needs.
     */
    private BackendServer server;
    private AddBoxActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.fresh();
        TestBackend.signIn(TestBackend.COURIER);
        // The activity is started by an explicit intent with no extras.
        activity = Robolectric.buildActivity(AddBoxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddBoxActivity.class)).setup().get();
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void tap(int id) throws InterruptedException {
        step().getView().findViewById(id).performClick();
        // The idle lets the click's fragment change and any dialog settle before the next read.
        Launcher.idle(150);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** Step 1: finds the one locker whose place holds the query and chooses it. */
    private void chooseLocker(String place) throws InterruptedException {
        RecyclerView lockers = step().getView().findViewById(R.id.recycler);
        // Three lockers are laid out before the query is set, so the filter works on the full
        // list.
        TestBackend.until("lockers", () -> lockers.getChildCount() == 3);
        ((SearchView) step().getView().findViewById(R.id.search)).setQuery(place, false);
        // Both counts must be 1, so that child 0 is the matching locker and not a stale row.
        TestBackend.until("search", () -> lockers.getAdapter().getItemCount() == 1 && lockers.getChildCount() == 1);
        lockers.getChildAt(0).performClick();
        Launcher.idle(150);
        assertTrue(step() instanceof BoxInputPhone);
    }

    @Test
    public void courierDropsAParcelThroughAllFiveSteps() throws Exception {
        assertEquals("Выберете постомат", title());
        // The step indicator's width grows as the steps advance. The barcode step later expects
        // 600.
        assertEquals(200, activity.findViewById(R.id.step).getLayoutParams().width);
        chooseLocker("мира");

        assertEquals("Введите данные получателя", title());
        // addSelfPhone fills in the courier's own phone and name, and both are then overwritten
        // with the recipient's.
        tap(R.id.addSelfPhone);
        EditText phone = step().getView().findViewById(R.id.phone);
        EditText name = step().getView().findViewById(R.id.name);
        assertEquals("+7 (999) 000-00-02", phone.getText().toString());
        assertEquals("Олег Смирнов", name.getText().toString());
        // The phone is typed as ten digits with no country code.
        phone.setText("9161234567");
        name.setText("Анна Иванова");
        tap(R.id.nextBtn);

        assertEquals("Поднесите код к считывателю", title());
        assertNotNull(((ImageView) step().getView().findViewById(R.id.imageView3)).getDrawable());
        tap(R.id.nextBtn);
        assertEquals("Введите номер ячейки", title());
        // Back from the cell step returns to the barcode step and restores its title and indicator
        // width.
        tap(R.id.backBtn);
        assertTrue(step() instanceof BoxBarcode);
        assertEquals("Поднесите код к считывателю", title());
        assertEquals(600, activity.findViewById(R.id.step).getLayoutParams().width);
        tap(R.id.nextBtn);

        ((EditText) step().getView().findViewById(R.id.number)).setText("5");
        tap(R.id.nextBtn);
        // The end screen is polled for because the parcel is first sent to the backend.
        TestBackend.until("end", () -> step() instanceof BoxEnd);
        assertTrue(Launcher.visibleTexts(step().getView()).get(0).startsWith("Посылка успешно добавлена"));
        // the server holds the parcel: that cell of the locker is taken now
        Request again = new Request.Builder().url(server.baseUrl() + "api/v1/parcels/")
                .header("Authorization", "Token " + server.tokenFor(TestBackend.COURIER))
                .post(new FormBody.Builder().add("postamat_id", "2").add("phone_number", "79161234567").add("cell", "5").build()).build();
        try (Response response = new OkHttpClient().newCall(again).execute()) {
            assertEquals(400, response.code());
            assertTrue(response.body().string().contains("Ячейка занята."));
        }
        // The end screen's next button closes the flow.
        tap(R.id.nextBtn);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cellOutOfRangeShowsItsDialogAndARefusedCellOffersARetry() throws Exception {
        chooseLocker("пушкина");
        // The recipient is left as the courier's own data, so the two nextBtn taps pass the
        // recipient and barcode steps unchanged.
        tap(R.id.addSelfPhone);
        tap(R.id.nextBtn);
        tap(R.id.nextBtn);
        assertTrue(step() instanceof BoxInputNumber);
        EditText number = step().getView().findViewById(R.id.number);
        // 22 is above the top of the 1 to 21 range checked in the app, so the dialog appears
        // before any request is sent.
        number.setText("22");
        tap(R.id.nextBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Указываемое значение должно быть в диапазоне от 1 до 21",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button only closes the dialog and leaves the cell step in place.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(150);
        assertTrue(step() instanceof BoxInputNumber);

        // this locker has 12 cells: the server refuses cell 15, and the app offers to try again
        number.setText("15");
        tap(R.id.nextBtn);
        // The retry dialog is told apart from the dismissed range dialog by identity, and it must
        // be showing.
        TestBackend.until("retry dialog", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.idle(150);
        assertTrue(activity.isFinishing());
    }

    /** The last page coming while a search is typed shows each locker once. */
    @Test
    public void lockersLoadedUnderASearchShowOnce() throws Exception {
        // The adapter count is used here, rather than laid-out children, because loadFinish is
        // called without a layout pass.
        RecyclerView lockers = step().getView().findViewById(R.id.recycler);
        TestBackend.until("lockers", () -> lockers.getAdapter().getItemCount() == 3);
        ((SearchView) step().getView().findViewById(R.id.search)).setQuery("мира", false);
        TestBackend.until("search", () -> lockers.getAdapter().getItemCount() == 1);
        ((PostBoxAdapter) lockers.getAdapter()).loadFinish();
        // Three is the full list, so each locker appears once and none is added a second time on
        // top of the filtered row.
        assertEquals(3, lockers.getAdapter().getItemCount());
    }
}
