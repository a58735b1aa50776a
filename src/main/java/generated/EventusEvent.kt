/*
 * Models an analytics event whose attributes are a JSON value map built once from a
 * ValueMapBuilder. New events come from newClientEvent, which stamps a fresh eventus id; success
 * and failure copy this map into follow-up events tagged with that id as origin. Without the id
 * they return an error event instead. Reporting runs each event through the registry's aggregator
 * before sending it to an EventReporter. traceExecution reports a start event, then a timed
 * success or failure once the promise settles.
 */
package generated

import com.yandex.xplat.common.IntegerJSONItem
import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONItemKind
import com.yandex.xplat.common.XPromise
import com.yandex.xplat.common.__forEach
import com.yandex.xplat.common.jsonItemGetValue
import com.yandex.xplat.common.set
import com.yandex.xplat.common.undefinedToNull

open class EventusEvent private constructor(
    val name: String,
    builder: ValueMapBuilder
) {

    /**
     * The builder's name is set to `name` before building, so the map carries the same name as the
     * property.
     */
    private val value: Map<String, JSONItem> = builder.setEventName(name).build()

    open fun getAttributes(): Map<String, Any?> {
        val result = mutableMapOf<String, Any>()
        // The lambda gets value before key; entries whose value converts to null are left out of
        // the result.
        value.__forEach { v, k ->
            jsonItemGetValue(v)?.let {
                result.set(k, it)
            }
        }
        return result
    }

    /**
     * Yields null both when the attribute is missing and when it is present but not an integer
     * item.
     */
    open fun getInt64(attribute: String): Long? = value[attribute].undefinedToNull()?.let { jsonValue ->
        when (jsonValue.kind) {
            JSONItemKind.INTEGER -> (jsonValue as IntegerJSONItem).asInt64()
            else -> null
        }
    }

    open fun reportVia(reporter: EventReporter) {
        // The current aggregator is read before updateAggregator, which may replace it. The old
        // one is then finalized and its output reported before this event goes to the new one.
        var aggregator = EventusRegistry.aggregatorProvider().aggregator
        if (EventusRegistry.aggregatorProvider().updateAggregator(this)) {
            reportIfPresent(reporter = reporter, event = aggregator.finalize())
            aggregator = EventusRegistry.aggregatorProvider().aggregator
        }
        reportIfPresent(reporter = reporter, aggregator.accept(this))
    }

    open fun report() {
        reportVia(EventusRegistry.eventReporter())
    }

    open fun success(moreValues: ValueMapBuilder? = null): EventusEvent {
        val event = name + EventusConstants.SUCCESS_SUFFIX
        // Only events stamped by newClientEvent carry this id, so only they can derive follow-ups.
        val originEventusId = getInt64(attribute = EventusConstants.EVENTUS_ID)
        if (originEventusId == null) {
            return EventusEvent.eventCreationErrorEvent(
                event = event,
                reason = "Origin eventus id was not found"
            )
        } else {
            return newClientEvent(
                name = event,
                builder = (moreValues?.let {
                    // Starts from a copy of this event's values, so its attributes carry over;
                    // moreValues is added last.
                    ValueMapBuilder.__parse(value).addOriginEventusId(originEventusId).__plus(it)
                } ?: ValueMapBuilder.__parse(value).addOriginEventusId(originEventusId))
            )
        }
    }

    open fun failure(reason: String? = null, moreValues: ValueMapBuilder? = null): EventusEvent {
        val event = name + EventusConstants.FAILURE_SUFFIX
        val originEventusId = getInt64(attribute = EventusConstants.EVENTUS_ID)
        if (originEventusId == null) {
            return eventCreationErrorEvent(
                event = event,
                reason = "Origin eventus id was not found"
            )
        } else {
            return newClientEvent(
                name = event,
                builder = (moreValues?.let {
                    // Same as success, plus the error marker and a reason, which may be null.
                    ValueMapBuilder.__parse(value).addOriginEventusId(originEventusId).addError()
                        .addReason(reason).__plus(it)
                } ?: ValueMapBuilder.__parse(value).addOriginEventusId(originEventusId)
                    .addError().addReason(reason))
            )
        }
    }

    open fun <T> traceExecution(promise: XPromise<T>): XPromise<T> {
        val start = EventusRegistry.timeProvider.currentTimeMs
        val getTimespanParams: () -> ValueMapBuilder = {
            val timespan: Long = EventusRegistry.timeProvider.currentTimeMs - start
            ValueMapBuilder.__parse(mutableMapOf()).addTimespan(timespan = timespan)
        }
        // The start event goes out first. The caller gets the original promise, not the reporting
        // chain, so its outcome is unchanged.
        report()
        promise.then { success(moreValues = getTimespanParams()).report() }
            .catch {
                failure(reason = it.message, moreValues = getTimespanParams()).report()
            }
        return promise
    }

    companion object {

        @JvmStatic
        fun newClientEvent(
            name: String,
            builder: ValueMapBuilder = ValueMapBuilder.userEvent()
        ): EventusEvent {
            // Each call draws a new id, so two events never share one by construction here.
            val eventId: Long = EventusRegistry.eventIdProvider.id
            builder.addEventusId(eventId)
            builder.setEventName(name)
            return EventusEvent(
                name = name,
                builder = builder
            )
        }

        @JvmStatic
        fun eventCreationErrorEvent(event: String, reason: String): EventusEvent {
            // Built through the private constructor with no eventus id, so calling success or
            // failure on it yields another error event.
            return EventusEvent(
                name = EventusConstants.ERROR,
                builder = ValueMapBuilder.customEvent(name = "error").addError().addReason(reason)
                    .addEvent(event)
            )
        }

        @JvmStatic
        private fun reportIfPresent(reporter: EventReporter, event: EventusEvent?) {
            if (event != null) {
                reporter.report(event = LoggingEvent.fromEventusEvent(eventusEvent = event))
            }
        }
    }
}
