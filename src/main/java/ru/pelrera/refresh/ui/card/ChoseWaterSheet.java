/*
 * Lets the user pick a water volume from a snapping scrolled list or type one in, shows the price
 * for it, and hands the volume and price string to a Callback. getInstance puts the unit price in
 * the arguments. onCreateView binds the views and runs init, which builds the list. Each snap of
 * the layout manager updates selected and lastPrice. next then either reports the list choice or
 * switches the sheet to manual entry, and on a second press it checks the typed volume.
 * setCallback has to be called before next for the result to arrive; without it the sheet only
 * closes.
 */
package ru.pelrera.refresh.ui.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.adapter.WaterAdapter;
import ru.pelrera.refresh.adapter.util.ScaleablePagerLayoutManager;
import ru.pelrera.refresh.utils.KeyUtil;

public class ChoseWaterSheet extends BottomSheetDialogFragment {

    /**
     * Builds the sheet with the unit price in its arguments; init reads it back from there, so a
     * sheet made without this method has no arguments to read.
     */
    public static ChoseWaterSheet getInstance(Float impulse) {
        Bundle bundle = new Bundle();
        bundle.putFloat("impulse", impulse);
        ChoseWaterSheet sheet = new ChoseWaterSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.cost)
    TextView cost;
    @BindView(R.id.count)
    EditText count;
    @BindView(R.id.group4)
    Group group4;

    /**
     * Volumes from the waterCount array, indexed by selected and parsed as floats when priced or
     * reported.
     */
    private String[] values;
    /**
     * Index into values: the snapped layout position minus 2.
     */
    private int selected = 0;
    /**
     * Item count given to the adapter: the water array length plus 2. Indices at or beyond maxVal
     * - 3 mean manual entry.
     */
    private int maxVal = 0;
    private Float impulse;
    private Callback callback;

    /**
     * Price string last shown for a list volume; next passes it on as is, so it has to be updated
     * on each snap.
     */
    String lastPrice;
    DecimalFormat priceFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_chose_water, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        impulse = getArguments().getFloat("impulse");
        recycler.setHasFixedSize(true);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recycler);

        // Prints up to two decimals and no trailing zeros, so 1.5 prints "1.5" and 18.0 prints
        // "18". The separator is always a point: the price is read back with Float.valueOf and
        // sent to the server.
        priceFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        lastPrice = priceFormat.format(impulse);
        cost.setText(String.format(Locale.getDefault(), "Стоимость: %s руб.", lastPrice));

        // Runs on each snap. Example: impulse 2 and volume 1.5 give 6 * 1.5 * 2 = 18, shown as
        // "18"; a volume under 0.5 costs one impulse. With 5 water entries maxVal is 7, so indices
        // 0 to 3 get prices and later ones ask to press continue.
        ScaleablePagerLayoutManager manager = new ScaleablePagerLayoutManager(getContext(), recycler, layoutPosition -> {
            selected = layoutPosition - 2;
            if (selected < maxVal - 3) {
                Float val = Float.valueOf(values[selected]);
                if (val < 0.5) {
                    lastPrice = priceFormat.format(impulse);
                } else {
                    lastPrice = priceFormat.format(6 * val * impulse);
                }
                cost.setText(String.format(Locale.getDefault(), "Стоимость: %s руб.", lastPrice));
            } else {
                cost.setText("Нажмите продолжить");
            }
        });
        maxVal = getContext().getResources().getStringArray(R.array.water).length;
        maxVal += 2;

        values = getContext().getResources().getStringArray(R.array.waterCount);

        WaterAdapter adapter = new WaterAdapter(maxVal);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(adapter);
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @OnClick(R.id.next)
    void next() {
        // The count field stays hidden until manual entry starts, so its visibility tells the two
        // modes apart.
        if (count.getVisibility() == View.GONE) {

            // Without a callback the choice is not reported, but the sheet still closes.
            if (selected < maxVal - 3) {
                if (callback != null)
                callback.callback(Float.valueOf(values[selected]), lastPrice);
                close();
            } else {
                // switch to manual volume input
                group4.setVisibility(View.GONE);
                // One litre costs six impulses: with impulse 2 this shows 12.
                cost.setText(String.format(Locale.getDefault(), "Стоимость 1 литра %s руб.", priceFormat.format(impulse * 6)));
                count.setVisibility(View.VISIBLE);
                // The keyboard is requested 100 ms later, after the field has been made visible.
                count.postDelayed(() -> KeyUtil.showKeyboard(getActivity(), count), 100);
            }
        } else {
            if (count.getText().toString().length() > 0) {
                float val;
                try {
                    // The keyboard may give the locale's comma as the separator.
                    val = Float.valueOf(count.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    // A lone separator is no volume: 0 gets the range message below.
                    val = 0;
                }
                // Accepts multiples of 0.5 from 0.5 to 100. 2.5 passes; 1.25 leaves remainder
                // 0.25, and 0 or 120 fall outside the range.
                if (val % 0.5 > 0 || val < 0.5 || val > 100) {
                    Toast.makeText(getContext(), "Кол-во литров должно быть в диапазоне\n0.5 л - 100 л\nс шагом 0.5 л", Toast.LENGTH_SHORT).show();
                } else {
                    if (callback != null) {
                        // Priced like the list: 3 litres at impulse 2 give "36".
                        String price = priceFormat.format(6 * val * impulse);
                        callback.callback(val, price);
                    }
                    close();
                }
            } else Toast.makeText(getContext(), "Объем не введен", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the volume in litres and the price string as formatted by priceFormat.
     */
    public interface Callback {
        void callback(Float selected, String lastPrice);
    }

    /**
     * Also run by next once a result has been reported.
     */
    @OnClick(R.id.close)
    void close() {
        dismiss();
    }
}
