/*
 * Collects three parameters on one screen: a set of dates, a time of day and an address. Each has
 * a panel that stays hidden until its pick button is pressed. On creation, init() limits the
 * calendar and restores earlier values from SPrefUtil into the summary TextViews and
 * StringBuilders. Each save handler checks its panel's input, rebuilds its StringBuilder, shows
 * the text, closes the panel and writes the string back through SPrefUtil. The isMain flag records
 * whether a panel is open: opening a panel clears it, and closing one or calling closeAllLayouts
 * sets it again.
 */
package ru.pelrera.refresh.ui.purchase;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.base.BaseFragment;
import ru.pelrera.refresh.database.DatabaseHelper;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.ui.main.MainActivity;
import ru.pelrera.refresh.utils.SPrefUtil;

public class SubParams extends BaseFragment {

    @BindView(R.id.calendar_view) CalendarPickerView calendar;

    /**
     * Layouts with params
     */
    @BindView(R.id.datePickerLayout) ConstraintLayout datePickerLayout;
    @BindView(R.id.savedDates) TextView savedDates;

    @BindView(R.id.timePickerLayout) ConstraintLayout timePickerLayout;
    @BindView(R.id.timePicker) TimePicker timePicker;
    @BindView(R.id.savedTime) TextView savedTime;

    @BindView(R.id.addressPickerLayout) ConstraintLayout addressPickerLayout;
    @BindView(R.id.etAddressCity) EditText etAddressCity;
    @BindView(R.id.etAddressStreet) EditText etAddressStreet;
    @BindView(R.id.etAddressHouse) EditText etAddressHouse;
    @BindView(R.id.etAddressBuilding) EditText etAddressBuilding;
    @BindView(R.id.etAddressFlat) EditText etAddressFlat;
    @BindView(R.id.etAddressExtra) EditText etAddressExtra;
    @BindView(R.id.savedAddress) TextView savedAddress;

    /**
     * Two forms of the chosen dates: sbDates holds the stored form (yyyy-MM-dd joined by "|"), and
     * sbDatesTv holds the displayed form (dd.MM.yyyy joined by a comma and two spaces).
     */
    StringBuilder sbDates = new StringBuilder();
    StringBuilder sbDatesTv = new StringBuilder();
    /**
     * Each builder holds the last saved or restored value, and each save handler empties it before
     * refilling.
     */
    StringBuilder sbTime = new StringBuilder();
    StringBuilder sbAddress = new StringBuilder();


    /**
     * True while no picker panel is visible; isMain() exposes it to callers.
     */
    Boolean isMain = true;

    /**
     * Arguments are set to an empty Bundle, so the fragment carries no input of its own.
     */
    public static SubParams getInstance() {
        SubParams serviceList = new SubParams();
        Bundle bundle = new Bundle();
        serviceList.setArguments(bundle);
        return serviceList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_params, container, false);
        // Binding must come first, because init() reads the calendar and the saved-value TextViews
        // through the bound fields.
        bindView(view);
        init();
        return view;
    }

    public boolean isMain() {
        return isMain;
    }

    private void init() {

        /**
         * Первая доступная дата календаря — через 2 дня
         */
        Calendar tomorrow = Calendar.getInstance();
        // Counting from the current moment, the earliest date the user can select is two days
        // ahead.
        tomorrow.add(Calendar.DATE, 2);

        /**
         * Получение даты на +1 месяц календаря
         */
        Calendar nextMonth = Calendar.getInstance();
        // Upper bound of the selectable range, one month after the current moment.
        nextMonth.add(Calendar.MONTH, 1);

        /**
         * Инициализация календаря
         */
        calendar.init(tomorrow.getTime(), nextMonth.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);

        /**
         * Проверка нажатия на заблокированные для выбора даты
         */
        calendar.setOnInvalidDateSelectedListener(date ->
                Toast.makeText(getContext(), "В этот день заказы не принимаются", Toast.LENGTH_SHORT).show());

        /**
         * Загрузка сохраненных данных
         */
        String dates = SPrefUtil.getSubDates(getActivity().getBaseContext());
        String datesTv = SPrefUtil.getSubDatesTv(getActivity().getBaseContext());
        String time = SPrefUtil.getSubTime(getActivity().getBaseContext());
        String address = SPrefUtil.getSubAddress(getActivity().getBaseContext());

        /**
         * Отображение сохраненных данных
         */
        if (dates != null) {
            showSaved(savedDates, datesTv, sbDatesTv);
            sbDates.append(dates);
        }
        if (time != null) {
            showSaved(savedTime, time, sbTime);
        }
        if (address != null) {
            showSaved(savedAddress, address, sbAddress);
        }
    }

    /**
     * Shows a restored value in its TextView and also seeds the matching builder, so the builder
     * and the screen start out agreeing.
     */
    private void showSaved(TextView tv, String s, StringBuilder sb) {
        tv.setText(s);
        tv.setVisibility(View.VISIBLE);
        sb.append(s);
    }

    @OnClick(R.id.saveSubParams)
    public void saveSubParams() {
        // Leaves the screen. Every save handler has already persisted its value, so nothing is
        // written here.
        getActivity().onBackPressed();
    }

    private void showPickerLayout(ConstraintLayout layout) {
        layout.setVisibility(View.VISIBLE);
        isMain = false;
    }
    private void closePickerLayout(ConstraintLayout layout) {
        layout.setVisibility(View.GONE);
        isMain = true;
    }
    /**
     * Hides every panel at once, whichever one was open, and marks the screen as showing no panel.
     */
    public void closeAllLayouts() {
        datePickerLayout.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.GONE);
        addressPickerLayout.setVisibility(View.GONE);
        isMain = true;
    }

    @OnClick(R.id.pickDates)
    public void pickDates() {
        showPickerLayout(datePickerLayout);
    }
    @OnClick(R.id.pickTime)
    public void pickTime() {
        showPickerLayout(timePickerLayout);
    }
    @OnClick(R.id.pickAddress)
    public void pickAddress() {
        showPickerLayout(addressPickerLayout);
    }

    @OnClick(R.id.saveDates)
    public void saveDates() {
        List<Date> dates = calendar.getSelectedDates();

        // An empty selection is rejected before the basket is read.
        if (dates.size() > 0) {

            // --------------------------------------------
            // - Собираем число единц товара в корзине
            // --------------------------------------------
            Integer basketCount = 0;
            // The required number of dates is the total unit count of all cart orders, not the
            // number of orders. For example, orders with counts 2 and 1 need exactly 3 dates.
            List<CartOrder> orders = DatabaseHelper.getOrders();
            for (int i = 0; i < orders.size(); i++) {
                basketCount += orders.get(i).getCount();
            }

            // --------------------------------------------
            // - Кол-во дат должно совпадать
            // --------------------------------------------
            if (basketCount == dates.size()) {

                // The builders are cleared only after the count matches, so a rejected selection
                // keeps the previous value.
                sbDates.setLength(0);
                sbDatesTv.setLength(0);

                for (int i = 0; i < dates.size(); i++){
                    sbDatesTv.append(DateFormat.format("dd.MM.yyyy", dates.get(i))).append(",  ");
                    sbDates.append(DateFormat.format("yyyy-MM-dd", dates.get(i))).append("|");
                }

                // Drops the trailing separators: three characters (",  ") from the display string
                // and one ("|") from the stored string. This is safe because at least one date was
                // appended.
                sbDatesTv.setLength(sbDatesTv.length() - 3);
                sbDates.setLength(sbDates.length() - 1);
                savedDates.setText(sbDatesTv);
                savedDates.setVisibility(View.VISIBLE);
                closePickerLayout(datePickerLayout);

                // Both forms are saved, so init() can restore the display text without
                // reformatting.
                SPrefUtil.setSubDates(getActivity().getBaseContext(), sbDates.toString());
                SPrefUtil.setSubDatesTv(getActivity().getBaseContext(), sbDatesTv.toString());

            } else {
                String toast = "В корзине "+basketCount+" ед. Выберите столько же дней";
                Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), "Необходимо выбрать минимум 1 день", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.saveTime)
    public void saveTime() {
        Integer hours = timePicker.getHour();
        Integer minHour = 8;
        Integer maxHour = 22;
        // Accepts hours 8 through 21 inclusive with any minute, so the latest accepted time is
        // 21:59.
        if (hours >= minHour && hours <= maxHour - 1) {

            sbTime.setLength(0);
            // Pads both parts to two digits: 9 hours and 5 minutes become "09:05".
            sbTime
                .append(twoDigits(hours)).append(":")
                .append(twoDigits(timePicker.getMinute()));

            savedTime.setText(sbTime.toString());
            savedTime.setVisibility(View.VISIBLE);
            closePickerLayout(timePickerLayout);

            SPrefUtil.setSubTime(getActivity().getBaseContext(), sbTime.toString());
        } else {

            String toast = "Выберите время в период с "+minHour+":00 до "+maxHour+":00";
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.saveAddress)
    public void saveAddress() {
        // checkIsEmpty returns 1 for an empty field and 15 for a field with a special character.
        // It is called on all four required fields so that each one's highlight is updated. The
        // sum of four empty fields is at most 4, so any total above 10 means a special character
        // was found. For example, one empty field plus one bad field gives 16, and the
        // special-character message wins.
        int importantEmpties = 0;
        importantEmpties += checkIsEmpty(etAddressCity);
        importantEmpties += checkIsEmpty(etAddressStreet);
        importantEmpties += checkIsEmpty(etAddressHouse);
        importantEmpties += checkIsEmpty(etAddressFlat);

        if (importantEmpties > 0) {

            if (importantEmpties > 10) {
                Toast.makeText(getContext(), "Запрещено использовать спец. символы", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Необходимо заполнить подсвеченные ячейки", Toast.LENGTH_SHORT).show();
            }

        } else {

            // Building and extra are not checked and are appended only when filled. City X, street
            // Y, house 5 and flat 7 give "г. X, ул. Y, д. 5, кв. 7", and a filled extra field adds
            // " (text)".
            sbAddress.setLength(0);
            appendAddressIfNeed(etAddressCity, "г. ", ", ");
            appendAddressIfNeed(etAddressStreet, "ул. ", ", ");
            appendAddressIfNeed(etAddressHouse, "д. ", ", ");
            appendAddressIfNeed(etAddressBuilding, "к. ", ", ");
            appendAddressIfNeed(etAddressFlat, "кв. ", "");
            appendAddressIfNeed(etAddressExtra, " (", ")");

            savedAddress.setText(sbAddress);
            savedAddress.setVisibility(View.VISIBLE);
            closePickerLayout(addressPickerLayout);

            SPrefUtil.setSubAddress(getActivity().getBaseContext(), sbAddress.toString());
        }
    }

    private void appendAddressIfNeed(EditText et, String before, String after) {
        if (!et.getText().toString().equals("")) {
            sbAddress.append(before).append(et.getText().toString()).append(after);
        }
    }

    /**
     * Highlights the field with the accent tint when it is empty or contains any character from
     * the list, and resets it to black otherwise.
     */
    private Integer checkIsEmpty(EditText et) {
        String etText = et.getText().toString();
        if (etText.equals("")) {
            setTint(et, true);
            return 1;
        } else {
            String specialCharactersString = "!@#$%&*'\"+/:;<=>?[]^_`{|}";
            boolean containsSpecial = false;
            for (int i = 0; i < etText.length(); i++) {
                char ch = etText.charAt(i);
                if (specialCharactersString.contains(Character.toString(ch))) {
                    containsSpecial = true;
                    break;
                }
            }
            if (containsSpecial) {
                setTint(et, true);
                return 15;
            } else {
                setTint(et, false);
                return 0;
            }
        }
    }

    private void setTint(EditText et, Boolean isOn) {
        if (isOn) {
            et.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colorAccent));
        } else {
            et.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.colorBlack));
        }
    }

    /**
     * Pads values 0 to 9 with a leading zero: 7 becomes "07", and 12 stays "12".
     */
    private String twoDigits(Integer i) {
        if (i > 9) {
            return i.toString();
        } else {
            return "0"+i.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideBackButton();
    }

}
