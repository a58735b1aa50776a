/*
 * Checks that events reach the reporter installed on EventusRegistry. Each reported LoggingEvent
 * is collected in a list, so tests can assert on names and attributes in the order they were sent.
 * The tests cover a plain client event, and promise tracing that reports a start event and then an
 * outcome linked to it by id. They also cover the error event sent when an outcome's event has no
 * id to link to.
 */
package com.yandex.xplat

import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resolve
import generated.EventusConstants
import generated.EventusEvent
import generated.EventusRegistry
import generated.LoggingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class EventusEventTest {
    private val reported = mutableListOf<LoggingEvent>()

    @Before
    fun collectReports() {
        // The registry is static, so the reporter is replaced before each test to send reports
        // into this instance's fresh list.
        EventusRegistry.setEventReporter { reported.add(it) }
    }

    @Test
    fun eventIsReportedThroughTheRegistry() {
        EventusEvent.newClientEvent("card_bound").report()
        assertEquals(1, reported.size)
        assertEquals("card_bound", reported[0].name)
        assertEquals("card_bound", reported[0].attributes["event_name"])
        assertTrue(reported[0].attributes[EventusConstants.EVENTUS_ID] is Number)
    }

    @Test
    fun tracedPromiseReportsStartThenOutcomeLinkedToIt() {
        val start = EventusEvent.newClientEvent("bind")
        // The assertions follow at once, so tracing an already settled promise must report both
        // events before the call returns.
        start.traceExecution(resolve(1))
        start.traceExecution(reject<Int>(YSError("declined")))
        // Each traceExecution reports the start event again, then its name with a success or
        // failure suffix.
        assertEquals(listOf("bind", "bind_success", "bind", "bind_failure"), reported.map { it.name })
        val startId = reported[0].attributes[EventusConstants.EVENTUS_ID]
        val success = reported[1].attributes
        assertEquals(startId, success["origin_eventus_id"])
        // The outcome gets a new id of its own and points back to the start through
        // origin_eventus_id.
        assertTrue(success[EventusConstants.EVENTUS_ID] != startId)
        assertTrue((success["timespan"] as Number).toLong() >= 0)
        assertEquals("declined", reported[3].attributes["reason"])
        assertEquals(true, reported[3].attributes["error"])
    }

    @Test
    fun outcomeOfAnEventWithoutIdIsAnErrorEvent() {
        // An event made by eventCreationErrorEvent carries no id, so its success() cannot be
        // linked. An ERROR event is reported instead, naming the outcome that failed in its
        // "event" attribute.
        val orphan = EventusEvent.eventCreationErrorEvent("x", "first")
        orphan.success().report()
        assertEquals(EventusConstants.ERROR, reported[0].name)
        assertEquals("Origin eventus id was not found", reported[0].attributes["reason"])
        assertEquals(EventusConstants.ERROR + EventusConstants.SUCCESS_SUFFIX, reported[0].attributes["event"])
    }
}
