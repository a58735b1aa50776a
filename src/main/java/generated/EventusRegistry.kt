package generated

import java.util.concurrent.atomic.AtomicLong

/**
 * Where events go and what they are stamped with. Until [setEventReporter] is called, reported
 * events are dropped.
 */
object EventusRegistry {
    private var reporter: EventReporter = EventReporter { }
    private val aggregators = EventAggregatorProvider()

    @JvmStatic
    fun eventReporter(): EventReporter = reporter

    @JvmStatic
    fun setEventReporter(reporter: EventReporter) {
        this.reporter = reporter
    }

    @JvmStatic
    fun aggregatorProvider(): EventAggregatorProvider = aggregators

    @JvmStatic
    val timeProvider: TimeProvider = TimeProvider()

    @JvmStatic
    val eventIdProvider: EventIdProvider = EventIdProvider()
}

/**
 * Gives the aggregator events pass through; [updateAggregator] tells whether [event] starts a new
 * one, after which the old one is finalized. The default keeps one aggregator for good.
 */
open class EventAggregatorProvider {
    open val aggregator: EventAggregator = EventAggregator()

    open fun updateAggregator(event: EventusEvent): Boolean = false
}

/**
 * Takes events in and gives back what to report: the default passes each event on as it comes and
 * holds none back.
 */
open class EventAggregator {
    open fun accept(event: EventusEvent): EventusEvent? = event

    open fun finalize(): EventusEvent? = null
}

open class TimeProvider {
    open val currentTimeMs: Long
        get() = System.currentTimeMillis()
}

/**
 * A new id on each read.
 */
open class EventIdProvider {
    private val last = AtomicLong()

    open val id: Long
        get() = last.incrementAndGet()
}
