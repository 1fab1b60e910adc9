package io.github.talrolix.femto.data.diagnostics

/** isThrottling is true for the levels from MODERATE through SHUTDOWN. */
enum class ThermalLevel(val isThrottling: Boolean) {
    NONE(false),
    LIGHT(false),
    MODERATE(true),
    SEVERE(true),
    CRITICAL(true),
    EMERGENCY(true),
    SHUTDOWN(true),
    /**
     * UNKNOWN is not treated as throttling, so an unreadable thermal status never reports
     * throttling.
     */
    UNKNOWN(false),
}
