package generated

/**
 * An event as it goes to an [EventReporter]: its name and plain attribute values.
 */
class LoggingEvent(val name: String, val attributes: Map<String, Any>) {
    companion object {
        @JvmStatic
        fun fromEventusEvent(eventusEvent: EventusEvent): LoggingEvent = LoggingEvent(
            eventusEvent.name,
            eventusEvent.getAttributes().mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        )
    }
}

fun interface EventReporter {
    fun report(event: LoggingEvent)
}
