package io.github.talrolix.femto.ui.home.components

import java.time.format.DateTimeFormatter

/** Hours and minutes in 24-hour form ("17:05") or 12-hour form ("5:05 PM"). */
fun clockTimeFormatter(is24Hour: Boolean): DateTimeFormatter =
    DateTimeFormatter.ofPattern(if (is24Hour) "HH:mm" else "h:mm a")
