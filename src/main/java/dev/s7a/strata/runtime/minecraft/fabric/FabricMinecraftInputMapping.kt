/*
 * Converts raw Minecraft callback values into Strata input, or into null where there is no
 * mapping. It also wraps strings and resource names as Minecraft objects.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.geometry.IntOffset
import dev.s7a.strata.input.KeyCode
import dev.s7a.strata.input.KeyboardEvent
import dev.s7a.strata.input.PointerButton
import dev.s7a.strata.input.TextInputEvent

import net.minecraft.class_2561
import net.minecraft.class_2960
import kotlin.math.floor

/**
 * Floors, not truncates, so -0.5 gives -1 and 3.5 gives 3; NaN or infinite coordinates give null.
 */
internal fun mapMinecraftPosition(mouseX: Double, mouseY: Double) =
  if (mouseX.isFinite() && mouseY.isFinite()) IntOffset(floor(mouseX).toInt(), floor(mouseY).toInt()) else null

// GLFW buttons 0, 1 and 2 in PointerButton's order.
internal fun mapMinecraftButton(button: Int) = PointerButton.entries.getOrNull(button)

internal fun mapMinecraftDrag(deltaX: Double, deltaY: Double) =
  if (deltaX.isFinite() && deltaY.isFinite()) deltaX to deltaY else null

/**
 * A scroll of zero on both axes gives null, so no empty Scroll event is made.
 */
internal fun mapMinecraftScroll(deltaX: Double, deltaY: Double) =
  mapMinecraftDrag(deltaX, deltaY)?.takeIf { deltaX != 0.0 || deltaY != 0.0 }

// KeyCode's entries follow GLFW's key codes 256 to 269; modifiers keep GLFW's bits.
internal fun mapMinecraftKeyPress(key: Int, scancode: Int, modifiers: Int, pressed: Boolean = true) =
  KeyCode.entries.getOrNull(key - 256)?.let { KeyboardEvent(it, pressed, modifiers) }

/**
 * Same index rule, with the scancode unused: 259 gives Backspace, 257 gives Enter released and 65
 * gives null.
 */
internal fun mapMinecraftKeyRelease(key: Int, scancode: Int, modifiers: Int) = mapMinecraftKeyPress(key, scancode, modifiers, pressed = false)

/**
 * Rejects invalid code points and control characters such as 7; Character.toString makes a
 * surrogate pair for code points above the basic plane.
 */
internal fun mapMinecraftCharacter(codePoint: Int) =
  if (Character.isValidCodePoint(codePoint) && !Character.isISOControl(codePoint)) TextInputEvent(Character.toString(codePoint)) else null

internal fun mapMinecraftText(text: String) = class_2561.method_43470(text)

internal fun minecraftResourceLocation(namespace: String, path: String) = class_2960.method_60655(namespace, path)
