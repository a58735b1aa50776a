/*
 * Checks that the SDK's data types convert to their xplat forms and back without loss. Because
 * equal JSON means every field came through, most checks compare the JSON text of two xplat
 * values. The Parcel test writes two values, rewinds the parcel and reads them back in the same
 * order.
 */
package com.yandex.pay.core.data

import android.os.Parcel
import com.yandex.xplat.common.JSONSerializer
import com.yandex.xplat.yandex.pay.AuthMethods
import com.yandex.xplat.yandex.pay.CardArt as XplatCardArt
import com.yandex.xplat.yandex.pay.CardNetworks
import com.yandex.xplat.yandex.pay.PaymentMethodTypes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.yandex.xplat.yandex.pay.PaymentMethod as XplatPaymentMethod

@RunWith(RobolectricTestRunner::class)
class CoreDataTest {
    /**
     * Input shared by the tests: one auth method and two card networks, so the lists carry more
     * than one element.
     */
    private val xplatMethod = XplatPaymentMethod(listOf(AuthMethods.cloudToken), PaymentMethodTypes.card, "gw",
        listOf(CardNetworks.visa, CardNetworks.mir), "merchant-7")

    /**
     * The JSON text of the method's xplat form is the comparison key in the tests below.
     */
    private fun json(method: PaymentMethod) = JSONSerializer().serialize(method.getXplat().toMapJSONItem()).value

    @Test
    fun paymentMethodGoesToJsonThroughItsXplatForm() {
        val method = PaymentMethod.from(xplatMethod)
        // The round trip from xplat to PaymentMethod and back must give identical JSON.
        assertEquals(JSONSerializer().serialize(xplatMethod.toMapJSONItem()).value, json(method))
        assertEquals(CardNetwork.MIR, CardNetwork.from(CardNetworks.mir))
        // Mapping is checked in both directions: xplat to SDK enum for networks, SDK enum to xplat
        // for auth methods.
        assertEquals(AuthMethods.panOnly, AuthMethod.PAN_ONLY.getXplat())
    }

    @Test
    fun paymentSheetGoesToItsXplatForm() {
        val order = Order("order-1", Amount.from("250.00"), "Итого")
        // A second method with panOnly and amex, so the sheet's list must keep both entries in
        // order, gw then gw-2.
        val sheet = PaymentSheet(order, CurrencyCode.USD, CountryCode.US,
            listOf(PaymentMethod.from(xplatMethod), PaymentMethod.from(XplatPaymentMethod(listOf(AuthMethods.panOnly),
                PaymentMethodTypes.card, "gw-2", listOf(CardNetworks.amex), "merchant-8")))).getXplat()
        val serializer = JSONSerializer()
        // The sheet's order must serialize the same as the order converted on its own.
        assertEquals(serializer.serialize(order.getXplat().toMapJSONItem()).value, serializer.serialize(sheet.order.toMapJSONItem()).value)
        assertEquals("USD", sheet.currencyCode)
        assertEquals("US", sheet.countryCode)
        assertEquals(listOf("gw", "gw-2"), sheet.paymentMethods.map { it.gateway })
        assertEquals(json(PaymentMethod.from(xplatMethod)), serializer.serialize(sheet.paymentMethods[0].toMapJSONItem()).value)
    }

    @Test
    fun paymentMethodAndValuesSurviveAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(PaymentMethod.from(xplatMethod), 0)
        parcel.writeParcelable(Amount.from("99.90"), 0)
        // The position goes back to 0 so the reads start at the first written value. The reads
        // must follow the write order.
        parcel.setDataPosition(0)
        val method = parcel.readParcelable(javaClass.classLoader, PaymentMethod::class.java)!!
        val amount = parcel.readParcelable(javaClass.classLoader, Amount::class.java)!!
        assertEquals(json(PaymentMethod.from(xplatMethod)), json(method))
        // The amount keeps its text exactly as given, trailing zero included.
        assertEquals("99.90", amount.xplat)
        parcel.recycle()
    }

    @Test
    fun cardArtKeepsPicturesAsUris() {
        val art = CardArt.from(XplatCardArt(mapOf("logo" to "https://x/l.png")))
        assertEquals(mapOf("logo" to "https://x/l.png"), art.xplat.getPictures())
        // CardArt.empty maps to an empty picture map rather than a missing one.
        assertEquals(emptyMap<String, String>(), CardArt.empty.xplat.getPictures())
    }
}
