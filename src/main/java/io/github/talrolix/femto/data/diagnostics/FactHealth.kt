/*
 * Health grades that status rows carry beside their values.
 */
package io.github.talrolix.femto.data.diagnostics

internal enum class FactHealth { OK, WARNING, ERROR, INFO }
