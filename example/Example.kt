/*
 * Sets up a mod host and a main that plays a client session with no game running. ExampleHost logs
 * each lifecycle call and each input event. Its frame draws a counter of accepted presses, the
 * typed text, two images in a clip and the menu slot as a Platform command. main starts the client
 * entrypoint named in fabric.mod.json and builds a client whose player has a menu open. It then
 * opens a Strata screen over a parent screen, clicks, types, renders, clicks the slot and presses
 * two keys. Last, it prints the drawn lines, the host's log and the game mode's clicks.
 */
package dev.s7a.strata.example

import dev.s7a.strata.geometry.*
import dev.s7a.strata.input.*
import dev.s7a.strata.resource.ResourceId
import dev.s7a.strata.runtime.FrameTime
import dev.s7a.strata.runtime.minecraft.MinecraftUiHost
import dev.s7a.strata.runtime.minecraft.fabric.*
import dev.s7a.strata.runtime.render.DrawCommand.*
import dev.s7a.strata.runtime.render.Frame
import net.fabricmc.api.ClientModInitializer
import net.minecraft.*

/** A mod's UI; it logs what it gets. */
internal class ExampleHost(private val slot: class_1735) : MinecraftUiHost {
  // Holds lifecycle names as strings and input event objects in arrival order; the test compares
  // this list.
  val log = mutableListOf<Any>()
  private var presses = 0
  private var typed = ""
  override val title = "Strata example"
  override val pausesGame = false
  override fun attach() { log += "attach" }
  override fun detach() { log += "detach" }
  override fun close() { log += "close" }
  override fun resetInputState() { log += "reset input" }

  // Commands are rebuilt on each call from presses and typed, so a change shows on the next
  // render.
  override fun frame(viewport: IntSize, time: FrameTime) = Frame(
    viewport,
    listOf(
      FillRect(IntRect(10, 10, 110, 30), 0xff3355aa.toInt()),
      Text("Pressed $presses", IntOffset(14, 16), -1),
      PushClip(IntRect(10, 40, 200, 60)),
      Text("Typed: $typed", IntOffset(12, 44), -1, ResourceId("strata", "mono")),
      SampledImage(ResourceId("strata", "logo.png"), IntRect(160, 30, 192, 62)),
      SampledImage(ResourceId("strata", "logo.png"), IntRect(160, 70, 192, 102)), // outside the clip: not drawn
      PopClip,
      Platform(IntRect(10, 70, 26, 86), slot),
    ),
  )

  // Only a Press with y below 30 is consumed and counted: (20, 20) counts, while (15, 75), over
  // the slot, is ignored.
  override fun dispatchPointer(event: PointerEvent) = answer(event, event is PointerEvent.Press && event.position.y < 30) { presses++ }

  // Keyboard events are logged but never consumed.
  override fun dispatchKeyboard(event: KeyboardEvent) = answer(event, false) {}

  override fun dispatchTextInput(event: TextInputEvent) = answer(event, true) { typed += event.text }

  // The event is logged before consumed is checked, so ignored events are logged too; change runs
  // only for consumed ones.
  private fun answer(event: Any, consumed: Boolean, change: () -> Unit): InputResult {
    log += event
    if (consumed) change()
    return if (consumed) InputResult.Consumed else InputResult.Ignored
  }
}

fun main() {
  // Fabric Loader: start the entrypoint in fabric.mod.json.
  val modJson = ExampleHost::class.java.getResource("/fabric.mod.json")!!.readText()
  // Takes the class name from the first "client": ["..."] match; a missing file or match throws
  // through !!.
  val entrypoint = Class.forName(Regex("\"client\": \\[\"(.+)\"]").find(modJson)!!.groupValues[1])
  (entrypoint.getDeclaredConstructor().newInstance() as ClientModInitializer).onInitializeClient()
  // Minecraft: a parent screen, a player with a menu open.
  val slot = class_1735(0, class_1799("diamond", 3))
  val minecraft = class_310()
  minecraft.field_1724 = class_746(class_1703(1, listOf(slot), class_1799("stick", 2)))
  minecraft.field_1761 = class_636()
  val parent = class_437(class_2561("Parent"))
  // Makes parent the current screen, the one the Strata screen returns to.
  minecraft.method_1507(parent)
  println("${fabricMinecraftFontCompatibility()}\n${fabricMinecraftFontOptions(minecraft)}")
  // The mod opens its screen; a user plays.
  val host = ExampleHost(slot)
  val screen = FabricMinecraftScreen.create(host, FabricMinecraftInventoryBridge(minecraft), parent, minecraft)
  FabricMinecraftScreenAccess.setScreen(minecraft, screen)
  // The y of 20 is below 30, so the host consumes it and presses becomes 1.
  screen.method_25402(class_11909(20.0, 20.0, 0), false)
  "Hey".forEach { screen.method_25400(class_11905(it.code)) }
  val graphics = class_332()
  // Renders with the pointer at (15, 75), inside the slot's bounds (10, 70)-(26, 86).
  screen.method_25394(graphics, 15, 75, 0f)
  screen.method_25402(class_11909(15.0, 75.0, 0, 1), false)
  // Key code 50 is in the bridge's 49..57 range and maps to hotbar button 1.
  screen.method_25404(class_11908(50))
  // Key code 256 maps to KeyCode.Escape, the first entry.
  screen.method_25404(class_11908(256))
  println("drawn:\n  ${graphics.lines.joinToString("\n  ")}\nhost got: ${host.log}\nMinecraft got: ${minecraft.field_1761!!.clicks}")
}
