/*
 * Sets out what a mod implements so a screen can drive its UI: lifecycle calls, a frame for a
 * viewport, and input dispatch. Each dispatch answers Consumed or Ignored, and an Ignored mouse
 * press may still click a Minecraft slot.
 */
package dev.s7a.strata.runtime.minecraft

import dev.s7a.strata.geometry.IntSize
import dev.s7a.strata.input.InputResult
import dev.s7a.strata.input.KeyboardEvent
import dev.s7a.strata.input.PointerEvent
import dev.s7a.strata.input.TextInputEvent
import dev.s7a.strata.runtime.FrameTime
import dev.s7a.strata.runtime.render.Frame

/** A Strata UI; the mod that opens a screen for it provides it. */
interface MinecraftUiHost {
  val title: String
  val pausesGame: Boolean

  fun attach()
  fun detach()
  fun close()
  fun frame(viewport: IntSize, time: FrameTime): Frame
  fun dispatchPointer(event: PointerEvent): InputResult
  fun dispatchKeyboard(event: KeyboardEvent): InputResult
  fun dispatchTextInput(event: TextInputEvent): InputResult
  fun resetInputState()
}
