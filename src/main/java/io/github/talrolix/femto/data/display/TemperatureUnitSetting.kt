/*
 * Three temperature unit choices: AUTO, or a fixed Celsius or Fahrenheit.
 */
package io.github.talrolix.femto.data.display

enum class TemperatureUnitSetting { AUTO, CELSIUS, FAHRENHEIT }
