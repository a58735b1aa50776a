package generated

import com.yandex.xplat.common.BooleanJSONItem
import com.yandex.xplat.common.IntegerJSONItem
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.StringJSONItem

/**
 * Builds the attributes of an [EventusEvent]. Each add returns this builder.
 */
class ValueMapBuilder private constructor(private val values: MutableMap<String, JSONItem>) {
    fun setEventName(name: String): ValueMapBuilder = put(EVENT_NAME, StringJSONItem(name))

    fun addEventusId(id: Long): ValueMapBuilder = put(EventusConstants.EVENTUS_ID, IntegerJSONItem.fromInt64(id))

    fun addOriginEventusId(id: Long): ValueMapBuilder = put(ORIGIN_EVENTUS_ID, IntegerJSONItem.fromInt64(id))

    fun addError(): ValueMapBuilder = put(ERROR, BooleanJSONItem(true))

    /**
     * A null reason adds nothing.
     */
    fun addReason(reason: String?): ValueMapBuilder = if (reason == null) this else put(REASON, StringJSONItem(reason))

    fun addEvent(event: String): ValueMapBuilder = put(EVENT, StringJSONItem(event))

    fun addTimespan(timespan: Long): ValueMapBuilder = put(TIMESPAN, IntegerJSONItem.fromInt64(timespan))

    /**
     * Adds the other builder's values; where both have a key, the other's value wins.
     */
    fun __plus(other: ValueMapBuilder): ValueMapBuilder {
        values.putAll(other.values)
        return this
    }

    fun build(): Map<String, JSONItem> = LinkedHashMap(values)

    private fun put(key: String, value: JSONItem): ValueMapBuilder {
        values[key] = value
        return this
    }

    companion object {
        private const val EVENT_NAME = "event_name"
        private const val EVENT_TYPE = "event_type"
        private const val ORIGIN_EVENTUS_ID = "origin_eventus_id"
        private const val ERROR = "error"
        private const val REASON = "reason"
        private const val EVENT = "event"
        private const val TIMESPAN = "timespan"

        /** Values of an event the user's action caused. */
        @JvmStatic
        fun userEvent(): ValueMapBuilder = ValueMapBuilder(LinkedHashMap()).put(EVENT_TYPE, StringJSONItem("user"))

        /** Values of an event of the named custom type. */
        @JvmStatic
        fun customEvent(name: String): ValueMapBuilder = ValueMapBuilder(LinkedHashMap()).put(EVENT_TYPE, StringJSONItem(name))

        /** A builder that starts with a copy of [values]. */
        @JvmStatic
        fun __parse(values: Map<String, JSONItem>): ValueMapBuilder = ValueMapBuilder(LinkedHashMap(values))
    }
}
