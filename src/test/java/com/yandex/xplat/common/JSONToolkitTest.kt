/*
 * Exercises the JSON toolkit. JSONSerializer turns text into JSONItem trees and back, and
 * MapJSONItem offers typed getters. JSONItemSupport converts between items and plain Kotlin
 * values, FormBody encodes and parses form bodies, and decodeJSONItem turns thrown errors into
 * results. Parsing and serializing return a result whose value or error the tests read. The
 * getters come in two families: get* gives null on a missing key or wrong kind, while tryGet* and
 * the tryCastAs* casts throw JSONParsingError.
 */
package com.yandex.xplat.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class JSONToolkitTest {
    private val serializer = JSONSerializer()

    @Test
    fun jsonRoundTripsThroughSerializerAndMapItem() {
        // The value 5000000000 is beyond the Int32 range, so it is read back through
        // IntegerJSONItem.asInt64.
        val map = serializer.deserialize("""{"id":"a1","count":3,"big":5000000000,"rate":0.5,"ok":true,"none":null,"tags":["x","y"]}""")
            .value.tryCastAsMapJSONItem()
        assertEquals("a1", map.tryGetString("id"))
        assertEquals(3, map.tryGetInt32("count"))
        assertEquals(5000000000L, (map.tryGet("big") as IntegerJSONItem).asInt64())
        assertEquals(JSONItemKind.DOUBLE, map.tryGet("rate").kind)
        assertTrue(map.tryGetBoolean("ok"))
        assertEquals(JSONItemKind.NULL, map.tryGet("none").kind)
        assertEquals(listOf("x", "y"), map.tryGetArray("tags").map { it.tryCastAsStringJSONItem().value })

        // The put calls chain, and putInt32 overwrites the parsed count of 3 with 4. The note
        // holds quotes and a newline so that escaping has to survive the round trip.
        map.putString("note", "a \"quoted\" line\n").putInt32("count", 4)
        val text = serializer.serialize(map).value
        val back = serializer.deserialize(text).value
        // The trees are compared after converting them to plain maps and lists, which compare by
        // value.
        assertEquals(JSONItemSupport.from(map), JSONItemSupport.from(back))
        assertEquals(4, back.tryCastAsMapJSONItem().getInt32("count"))
    }

    @Test
    fun intoAndFromKeepPlainValues() {
        // Input may mix ints, nulls and doubles. Serialization keeps the map's key order, and from
        // gives integers back as Long, so 1 comes back as 1L.
        val item = JSONItemSupport.into(mapOf("n" to 1, "list" to listOf("a", null, 2.5)))
        assertEquals("""{"n":1,"list":["a",null,2.5]}""", serializer.serialize(item).value)
        assertEquals(mapOf("n" to 1L, "list" to listOf("a", null, 2.5)), JSONItemSupport.from(item))
    }

    @Test
    fun formBodyEncodesAndParsesPairs() {
        // add percent-encodes both parts: a space becomes '+', '&' becomes %26 and '=' becomes
        // %3D. addEncoded stores its value as given.
        val body = FormBody.build().add("user name", "a&b=c").addEncoded("raw", "%41").build()
        assertEquals("user+name", body.encodedName(0))
        assertEquals("a%26b%3Dc", body.encodedValue(0))
        // Parsing decodes each pair, so %41 reads back as "A". A name with no '=' gets an empty
        // value, and an absent name gives null.
        val parsed = FormBody.parse("user+name=a%26b%3Dc&raw=%41&flag")
        assertEquals("a&b=c", parsed.getValue("user name"))
        assertEquals("A", parsed.value(1))
        assertEquals("", parsed.getValue("flag"))
        assertNull(parsed.getValue("missing"))
    }

    @Test
    fun malformedJsonIsAParsingError() {
        // The input ends after the colon, so the parse fails.
        val result = serializer.deserialize("{\"a\": ")
        assertTrue(result.isError)
        assertTrue(result.error is JSONParsingError)
        assertNull(result.asNullable())
    }

    @Test
    fun getterRulesForKindsAndMissingKeys() {
        val map = serializer.deserialize("""{"s":"12","d":7.9,"b":"true","arr":{}}""").value.tryCastAsMapJSONItem()
        // Int32 reads convert strings and doubles; the other getters need their own kind.
        assertEquals(12, map.getInt32("s"))
        // A double is truncated toward zero, so 7.9 reads as 7. A string is parsed, so "12" reads
        // as 12.
        assertEquals(7, map.getInt32("d"))
        // A string holding "true" is not a boolean item, so the nullable getter gives null.
        assertNull(map.getBoolean("b"))
        assertNull(map.getArray("arr"))
        assertNull(map.getString("missing"))
        assertThrows(JSONParsingError::class.java) { map.tryGet("missing") }
        // An empty object is a map, so asking for an array throws.
        assertThrows(JSONParsingError::class.java) { map.tryGetArray("arr") }
        assertThrows(JSONParsingError::class.java) { map.tryGet("arr").tryCastAsArrayJSONItem() }
        assertThrows(JSONParsingError::class.java) { map.tryGet("s").tryCastAsMapJSONItem() }
    }

    @Test
    fun decodeTurnsThrownErrorsIntoResults() {
        val item = StringJSONItem("x")
        // The lambda's return value becomes the result's value.
        val ok = decodeJSONItem(item) { it.tryCastAsStringJSONItem().value }
        assertFalse(ok.isError)
        assertEquals("x", ok.value)
        // A JSONParsingError thrown inside the lambda gives a message starting "Failed to
        // deserialize". Any other exception keeps its own message text.
        val known = decodeJSONItem(item) { it.tryCastAsMapJSONItem() }
        assertTrue(known.error.message!!.startsWith("Failed to deserialize"))
        val unknown = decodeJSONItem(item) { throw IllegalStateException("boom") }
        assertTrue(unknown.error.message!!.contains("boom"))
        // Reading the value of a failed result rethrows its error as JSONParsingError.
        assertThrows(JSONParsingError::class.java) { known.tryGetValue() }
    }
}
