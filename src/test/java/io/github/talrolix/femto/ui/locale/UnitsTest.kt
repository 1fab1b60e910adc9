/*
 * Checks how unit settings turn into a concrete unit. AUTO derives speed and temperature from the
 * Locale passed in, so the US and the UK both get miles per hour, but only the US gets Fahrenheit.
 */
package io.github.talrolix.femto.ui.locale

import io.github.talrolix.femto.data.display.SpeedUnitSetting
import io.github.talrolix.femto.data.display.TemperatureUnitSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class UnitsTest {
    @Test
    fun autoFollowsTheLocaleWhileAChosenUnitStays() {
        assertEquals(SpeedUnit.MILES_PER_HOUR, SpeedUnitSetting.AUTO.resolve(Locale.US))
        assertEquals(SpeedUnit.MILES_PER_HOUR, SpeedUnitSetting.AUTO.resolve(Locale.UK))
        assertEquals(SpeedUnit.KILOMETERS_PER_HOUR, SpeedUnitSetting.AUTO.resolve(Locale.GERMANY))
        // An explicit choice ignores the locale: kilometres stay kilometres in the US, and
        // Fahrenheit stays Fahrenheit in Germany.
        assertEquals(SpeedUnit.KILOMETERS_PER_HOUR, SpeedUnitSetting.KILOMETERS.resolve(Locale.US))
        assertEquals(TemperatureUnit.FAHRENHEIT, TemperatureUnitSetting.AUTO.resolve(Locale.US))
        assertEquals(TemperatureUnit.CELSIUS, TemperatureUnitSetting.AUTO.resolve(Locale.UK))
        assertEquals(TemperatureUnit.FAHRENHEIT, TemperatureUnitSetting.FAHRENHEIT.resolve(Locale.GERMANY))
    }
}
