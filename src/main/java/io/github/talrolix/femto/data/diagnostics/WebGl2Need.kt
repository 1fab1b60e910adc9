/*
 * Three cases of WebGL 2 need, with NONE meaning none.
 */
package io.github.talrolix.femto.data.diagnostics

internal enum class WebGl2Need { TO_RENDER, FOR_VECTOR, NONE }
