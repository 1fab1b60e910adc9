/*
 * Clock format choice: AUTO, or a fixed twelve- or twenty-four-hour clock.
 */
package io.github.talrolix.femto.data.display

enum class ClockSetting { AUTO, TWELVE_HOUR, TWENTY_FOUR_HOUR }
