/*
 * Unit tests for three helpers of the utils package: TimeUtil reading server date strings and
 * formatting them for history, ImageUtil picking a card brand icon from a card number's leading
 * digits, and Utils adding up a cart into a display string.
 */
package ru.pelrera.refresh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.google.gson.Gson;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import ru.pelrera.refresh.R;
import ru.pelrera.refresh.model.upsu.CartOrder;
import ru.pelrera.refresh.model.upsu.Service;

public class UtilsTest {

    @Test
    public void parseDateReadsTheServersForms() {
        // The +03:00 offset makes 10:20 there 07:20 in UTC, so the UTC calendar must read hour 7;
        // the six-digit fraction of a second must also be accepted.
        Date zoned = TimeUtil.parseDate("2024-03-05T10:20:30.123456+03:00");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(zoned);
        assertEquals(7, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, utc.get(Calendar.MINUTE));

        // With no offset in the string, the time is read in the device's default zone, so a
        // default-zone calendar gives back hour 10 unchanged.
        Calendar local = Calendar.getInstance();
        local.setTime(TimeUtil.parseDate("2024-03-05T10:20:30"));
        assertEquals(10, local.get(Calendar.HOUR_OF_DAY));
        // getHistoryTime writes day.month.year hours:minutes, with leading zeros.
        assertEquals("05.03.2024 10:20", TimeUtil.getHistoryTime(local.getTime()));

        // Text that is not a date, and null, both give null rather than an exception.
        assertNull(TimeUtil.parseDate("вчера"));
        assertNull(TimeUtil.parseDate(null));
    }

    @Test
    public void cardBrandComesFromTheLeadingDigits() {
        // Spaces and asterisks of a masked number do not stop the leading 4 from being read as
        // Visa.
        assertEquals(R.drawable.ic_visa, ImageUtil.detectPaymentSystem("4242 42** **** 4242"));
        assertEquals(R.drawable.ic_mastercard, ImageUtil.detectPaymentSystem("5500000000000004"));
        // Both 2221 and 2200 start with 22, yet 2221 gives Mastercard and 2200 gives Mir, so the
        // check must look past the first two digits.
        assertEquals(R.drawable.ic_mastercard, ImageUtil.detectPaymentSystem("2221000000000009"));
        assertEquals(R.drawable.ic_mir, ImageUtil.detectPaymentSystem("2200123412341234"));
        // An unknown prefix, and an empty string, fall back to the generic card icon.
        assertEquals(R.drawable.ic_card, ImageUtil.detectPaymentSystem("6011000000000004"));
        assertEquals(R.drawable.ic_card, ImageUtil.detectPaymentSystem(""));
    }

    @Test
    public void cartTotalOfTenAndOneTenthIsNotRoundedUp() {
        // Gson builds the Service from JSON, so only price is set.
        Service item = new Gson().fromJson("{\"price\": 10.1}", Service.class);
        // The expected text takes the default locale's decimal separator, so the test holds in any
        // locale; the total of one item at 10.1 must keep its decimal rather than be rounded up.
        assertEquals("10" + DecimalFormatSymbols.getInstance().getDecimalSeparator() + "1",
                Utils.calculateTotal(Collections.singletonList(new CartOrder("1", item, 1))));
    }
}
