/*
 * Tests the Fabric screen end to end against recording client classes. It covers the started check
 * and lifecycle order, cleanup after a host failure, drawing and slot clicks, input mapping and
 * font reports. Each test shares a client whose player has menu 1 with slot 5 holding 3 diamonds
 * and a carried stick. ExampleHost's log is the expected record.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.example.*
import dev.s7a.strata.geometry.*
import dev.s7a.strata.input.*
import dev.s7a.strata.input.PointerButton.*
import dev.s7a.strata.input.PointerEvent.*
import dev.s7a.strata.runtime.FrameTime
import dev.s7a.strata.runtime.minecraft.MinecraftUiHost
import dev.s7a.strata.runtime.minecraft.font.MinecraftFontOptions
import dev.s7a.strata.spi.InternalStrataRuntimeApi
import net.minecraft.*
import kotlin.test.*

@OptIn(InternalStrataRuntimeApi::class)
class FabricMinecraftScreenTest {
  // The host is built on this same slot, so its Platform command names a slot in the menu.
  private val minecraft = class_310().apply { field_1724 = class_746(class_1703(1, listOf(class_1735(5, class_1799("diamond", 3))), class_1799("stick", 2))) }
  private val parent = class_437(class_2561("Parent"))
  private val host = ExampleHost(minecraft.field_1724!!.field_7512!!.field_7761[0])

  // Lets screens open; the first test turns this off to check the failure.
  init { FabricMinecraftCanvasHooks.running = true }

  private fun open(host: MinecraftUiHost = this.host, add: Boolean = true) =
    FabricMinecraftScreen.create(host, FabricMinecraftInventoryBridge(minecraft), parent, minecraft).also { if (add) minecraft.method_1507(it) }

  // Renders with the pointer at (x, 75) and joins the drawn lines with "|".
  private fun FabricMinecraftScreen.render(x: Int = 15) = class_332().also { method_25394(it, x, 75, 0f) }.lines.joinToString("|")

  // Only y and the button matter for slot clicks, since the bridge uses the rendered pointer; y 75
  // is ignored by the host.
  private fun mouse(y: Double, button: Int = 0, modifiers: Int = 0) = class_11909(3.0, y, button, modifiers)

  @Test
  fun `once started, a screen attaches, resets and closes its host once`() {
    FabricMinecraftCanvasHooks.running = false
    val screen = open(add = false)
    // The message comes from requireRunning.
    assertContains(assertFails { minecraft.method_1507(screen) }.message!!, "not started")
    // main starts the entrypoint, which sets the flag, then runs the whole example on its own
    // client.
    main() // starts the entrypoint named in fabric.mod.json
    minecraft.method_1507(screen)
    assertEquals("Strata example" to false, screen.method_25440().text to screen.method_25421())
    screen.resetInputFromNative()
    minecraft.method_1507(parent)
    screen.resetInputFromNative()
    minecraft.method_1507(screen)
    screen.method_25419()
    screen.close()
    assertSame(parent, minecraft.field_1755)
    // Reset is logged only while attached, so the reset after leaving adds nothing. Closing twice
    // logs one close.
    assertEquals(listOf<Any>("attach", "reset input", "detach", "attach", "close"), host.log)
    // A closed screen can't be shown again.
    assertFails { screen.method_49589() }
  }

  @Test
  fun `a host failure closes the screen, the cleanup failure suppressed`() {
    val cleanup = Exception()
    val screen = open(object : MinecraftUiHost by host {
      override fun frame(viewport: IntSize, time: FrameTime) = error("frame")
      override fun close() = throw cleanup
    })
    // The frame failure is thrown, and the failure from close is its one suppressed exception.
    assertEquals(listOf(cleanup), assertFails { screen.render() }.suppressed.asList())
    assertFails { screen.method_49589() }
  }

  @Test
  fun `frames are drawn, slots clicked through the game mode`() {
    minecraft.field_1761 = class_636()
    val screen = open()
    // No render has stored a pointer or slot bounds yet, and the host ignores y 75, so nothing
    // handles the press.
    assertFalse(screen.method_25402(mouse(75.0), false))
    // The run gets the 320 by 240 viewport scissor and the blit is cropped. The second image is
    // dropped. The slot is drawn at (10, 70) with no scissor since it comes after PopClip. The
    // carried stick is drawn at 15 - 8 and 75 - 8.
    assertEquals(
      "scissor 0 0 320 240|fill 10 10 110 30 ff3355aa|text Pressed 0 14 16 null|scissor off|scissor 10 40 200 60|text Typed:  12 44 " +
        "class_11721(id=strata:mono)|scissor off|blit strata:logo.png 160 40 0.0 10.0 32 20 32 32|item diamond 10 70|count 3 10 70|item stick 7 67|count 2 7 67|flush",
      screen.render(),
    )
    assertEquals(8, screen.captureCanvasFrame().size)
    // Gives pickup, then shift for a quick move, then a double click for pick up all, all over the
    // slot.
    val clicks = listOf(mouse(75.0) to false, mouse(75.0, 1, 1) to false, mouse(75.0) to true).map { (event, double) -> screen.method_25402(event, double) }
    // Key 50 swaps with button 1; key 48 is outside 49..57, so false.
    assertEquals(listOf(true, true, true, true, false), clicks + screen.method_25404(class_11908(50)) + screen.method_25404(class_11908(48)))
    // The slot number is the slot's field_7874, 5, not its list index 0.
    assertEquals(listOf("0 pickup", "1 quick move", "0 pick up all", "1 swap").map { "click menu 1 slot 5 button $it" }, minecraft.field_1761!!.clicks)
    screen.render()
    screen.method_25402(class_11909(20.0, 20.0, 0), false)
    screen.render()
    screen.render(100)
    // The last render moved the pointer to x 100, off the slot, so the swap finds no slot.
    assertFalse(screen.method_25404(class_11908(50)))
    // Moves are sent only when the pointer or the commands changed, and the click at (20, 20)
    // changed the counter's text; the test expects three.
    assertEquals(3, host.log.count { it is Move })
    // With zero width the test expects no drawing and an empty capture.
    screen.field_22789 = 0
    assertEquals("", screen.render() + screen.captureCanvasFrame().joinToString())
  }

  @Test
  fun `input reaches the host if mapped, else Minecraft`() {
    val screen = open()
    // The move floors to (3, 4).
    screen.method_16014(3.5, 4.0)
    // y 4 is below 30, so the host consumes the press; the text is always consumed.
    assertTrue(screen.method_25402(mouse(4.0), false) && screen.method_25400(class_11905('x'.code)))
    // These reach the host, as the log shows, but are ignored, and only presses can click a slot.
    assertFalse(screen.method_25406(mouse(4.0, 1)) || screen.method_25403(mouse(4.0, 2), 1.0, -1.0) || screen.method_25401(3.0, 4.0, 0.0, 2.0))
    // Button 3, NaN and a zero scroll don't map, so the host never sees them.
    assertFalse(screen.method_25402(mouse(4.0, 3), false) || screen.method_25402(mouse(Double.NaN), false) || screen.method_25401(3.0, 4.0, 0.0, 0.0))
    // Backspace with Control and the Enter release reach the host; code point 7 and key 65 don't
    // map.
    assertFalse(screen.method_25404(class_11908(259, 2)) || screen.method_25400(class_11905(7)) || screen.method_16803(class_11908(257)) || screen.method_25404(class_11908(65)))
    // Escape returns to the parent, and the expected log has close but no Escape event.
    assertTrue(screen.method_25404(class_11908(256)) && minecraft.field_1755 === parent)
    val at = IntOffset(3, 4)
    val events = listOf(
      "attach", Move(at), Press(at, Primary), TextInputEvent("x"), Release(at, Secondary), Drag(at, Middle, 1.0, -1.0),
      Scroll(at, 0.0, 2.0), KeyboardEvent(KeyCode.Backspace, true, 2), KeyboardEvent(KeyCode.Enter, false, 0), "close",
    )
    assertEquals(events, host.log)
  }

  @Test
  fun `font reports follow the client's settings`() {
    // Sets the client resource versions to 70 and 2 and the default language to right to left.
    class_155.clientResources = 70 to 2
    minecraft.field_1690.forceUnicodeFont.value = true
    class_2477.defaultRightToLeft = true
    assertEquals(70 to 2, fabricMinecraftFontCompatibility().run { fontVersion to fontMinorVersion })
    // Japanese glyph variants keep their default of false.
    assertEquals(MinecraftFontOptions(true, false, true), fabricMinecraftFontOptions(minecraft))
  }
}
