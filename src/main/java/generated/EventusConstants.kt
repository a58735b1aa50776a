package generated

object EventusConstants {
    const val SUCCESS_SUFFIX: String = "_success"
    const val FAILURE_SUFFIX: String = "_failure"

    /** Attribute holding an event's own id. */
    const val EVENTUS_ID: String = "eventus_id"

    /** Name of the event reported when an event cannot be made. */
    const val ERROR: String = "eventus_error"
}
