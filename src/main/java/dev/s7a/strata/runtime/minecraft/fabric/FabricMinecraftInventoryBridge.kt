/*
 * Joins the open menu's slots to Strata's Platform draw commands. draw stores where each slot of
 * the current menu was drawn. renderCarried records the pointer and draws the carried stack beside
 * it. click finds the stored slot under that pointer and sends a click through the game mode.
 * Bounds are cleared when a refresh batch starts, so only slots drawn in the latest batch can be
 * hit.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.geometry.IntOffset
import dev.s7a.strata.geometry.IntRect
import dev.s7a.strata.runtime.render.DrawCommand

import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/** Draws the open menu's slots that frames name; input over them clicks them. */
internal class FabricMinecraftInventoryBridge(private val minecraft: class_310) {
  /**
   * Keyed by slot, so a slot drawn twice keeps its last bounds; mutableMapOf keeps insertion
   * order, which click searches.
   */
  private val slotBounds = mutableMapOf<class_1735, IntRect>()
  /**
   * Null until renderCarried runs, so clicks before any render find no slot.
   */
  private var mouse: IntOffset? = null

  fun <T> withRefreshBatch(frame: () -> T): T {
    slotBounds.clear()
    return frame()
  }

  /**
   * Moves, releases and drags give only the host's answer, with no slot click.
   */
  fun withPointerMove(dispatch: () -> Boolean) = dispatch()

  /**
   * A slot click happens only when the host did not consume the press. A double click is checked
   * first, so shift with a double click still gives field_7793; shift (bit 1) alone gives
   * field_7794.
   */
  fun withMousePress(button: Int, modifiers: Int, doubleClick: Boolean, dispatch: () -> Boolean) = dispatch() ||
    click(button, if (doubleClick) class_1713.field_7793 else if (modifiers and 1 != 0) class_1713.field_7794 else class_1713.field_7790)

  fun withMouseRelease(button: Int, modifiers: Int, dispatch: () -> Boolean) = dispatch()

  fun withMouseDrag(button: Int, modifiers: Int, dispatch: () -> Boolean) = dispatch()

  // Keys 1-9 swap the slot under the pointer with that hotbar slot.
  fun handleKeyPressed(key: Int, scancode: Int, modifiers: Int) = key in 49..57 && click(key - 49, class_1713.field_7791)

  /**
   * The stack is drawn 8 pixels up and left of the pointer: a pointer at (15, 75) draws it at (7,
   * 67).
   */
  fun renderCarried(graphics: class_332, font: class_327, mouseX: Int, mouseY: Int) {
    mouse = IntOffset(mouseX, mouseY)
    minecraft.field_1724?.field_7512?.let { drawStack(graphics, font, it.method_34255(), mouseX - 8, mouseY - 8) }
  }

  /**
   * Payloads that aren't slots, or slots not in the current player's menu, store no bounds and so
   * can't be clicked.
   */
  fun draw(graphics: class_332, command: DrawCommand.Platform) {
    val slot = command.payload as? class_1735 ?: return
    if (minecraft.field_1724?.field_7512?.field_7761?.contains(slot) != true) return
    slotBounds[slot] = command.bounds
    drawStack(graphics, minecraft.field_1772, slot.method_7677(), command.bounds.left, command.bounds.top)
  }

  private fun drawStack(graphics: class_332, font: class_327, stack: class_1799, x: Int, y: Int) {
    // An empty stack draws nothing, but draw has already stored its bounds.
    if (stack.method_7960()) return
    graphics.method_51427(stack, x, y)
    graphics.method_51431(font, stack, x, y)
  }

  private fun click(button: Int, type: class_1713): Boolean {
    // The search uses the pointer from renderCarried, not the event's position; false when no
    // stored slot contains it.
    val slot = slotBounds.entries.firstOrNull { (_, bounds) -> mouse?.let { it in bounds } == true }?.key ?: return false
    val player = minecraft.field_1724 ?: return false
    val gameMode = minecraft.field_1761 ?: return false
    // Sends the menu's field_7763 and the slot's field_7874, such as menu 1 and slot 5; the result
    // is true only when the click was sent.
    gameMode.method_2906(player.field_7512?.field_7763 ?: return false, slot.field_7874, button, type, player)
    return true
  }
}
