/*
 * Toolkit-neutral input that the Fabric mapping builds from Minecraft's callbacks; a host answers
 * each event with an InputResult.
 */
package dev.s7a.strata.input

import dev.s7a.strata.geometry.IntOffset

enum class InputResult { Consumed, Ignored }

/**
 * The order is the mapping's index: GLFW button 0 is Primary.
 */
enum class PointerButton { Primary, Secondary, Middle }

sealed interface PointerEvent {
  val position: IntOffset

  data class Move(override val position: IntOffset) : PointerEvent

  data class Press(override val position: IntOffset, val button: PointerButton) : PointerEvent

  data class Release(override val position: IntOffset, val button: PointerButton) : PointerEvent

  data class Drag(override val position: IntOffset, val button: PointerButton, val deltaX: Double, val deltaY: Double) : PointerEvent

  data class Scroll(override val position: IntOffset, val deltaX: Double, val deltaY: Double) : PointerEvent
}

/**
 * The order is the mapping's index, key code minus 256, so reordering entries changes which key
 * each one maps to.
 */
enum class KeyCode { Escape, Enter, Tab, Backspace, Insert, Delete, Right, Left, Down, Up, PageUp, PageDown, Home, End }

/** [modifiers]: Shift 1, Control 2, Alt 4, Super 8. */
data class KeyboardEvent(val key: KeyCode, val pressed: Boolean, val modifiers: Int)

data class TextInputEvent(val text: String)
