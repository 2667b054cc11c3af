// Stand-in for the Minecraft client: the members called here. The GUI graphics (class_332) records calls as lines.

package net.minecraft

class class_310 {
  private val thread = Thread.currentThread()
  val field_1690 = class_315()
  val field_1772 = class_327()
  var field_1755: class_437? = null
  var field_1724: class_746? = null
  var field_1761: class_636? = null

  fun method_22683() = class_1041()

  fun method_18854() = Thread.currentThread() == thread

  fun method_1507(screen: class_437?) {
    field_1755?.method_25432()
    field_1755 = screen
    screen?.method_49589()
    // A screen always gets 320 by 240 here, where Minecraft takes the size from the window's
    // scaled size.
    screen?.field_22789 = 320
    screen?.field_22790 = 240
  }
}

class class_1041 {
  /**
   * A fixed scale of 2, where Minecraft computes it from the window and the GUI scale option.
   */
  fun method_4495() = 2
}

class class_315 {
  val forceUnicodeFont = class_7172(false)
  val japaneseGlyphVariants = class_7172(false)
  fun method_42437() = forceUnicodeFont
  fun method_57018() = japaneseGlyphVariants
}

class class_7172(var value: Boolean) {
  fun method_41753() = value
}

class class_327

open class class_437(private val title: class_2561) {
  var field_22789 = 0
  var field_22790 = 0
  fun method_25440() = title
  open fun method_49589() {}
  open fun method_25432() {}
  open fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {}
  open fun method_25421() = true
  open fun method_16014(mouseX: Double, mouseY: Double) {}
  open fun method_25402(event: class_11909, doubleClick: Boolean) = false
  open fun method_25406(event: class_11909) = false
  open fun method_25403(event: class_11909, deltaX: Double, deltaY: Double) = false
  open fun method_25401(mouseX: Double, mouseY: Double, deltaX: Double, deltaY: Double) = false
  open fun method_16803(event: class_11908) = false
  open fun method_25400(event: class_11905) = false

  open fun method_25404(event: class_11908): Boolean {
    if (event.comp_4795() == 256) method_25419()
    return event.comp_4795() == 256
  }

  open fun method_25419() {}
}

class class_11905(private val codePoint: Int) {
  fun comp_4793() = codePoint
}

class class_11908(private val key: Int, private val modifiers: Int = 0) {
  fun comp_4795() = key
  fun comp_4796() = 0
  fun comp_4797() = modifiers
}

class class_11909(private val x: Double, private val y: Double, private val button: Int, private val modifiers: Int = 0) {
  fun comp_4798() = x
  fun comp_4799() = y
  fun method_74245() = button
  fun comp_4797() = modifiers
}

open class class_332 {
  val lines = mutableListOf<String>()
  fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) = add("fill", x1, y1, x2, y2, Integer.toHexString(color))
  fun method_51439(font: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean) = add("text", text.text, x, y, text.style.font)
  fun method_44379(x1: Int, y1: Int, x2: Int, y2: Int) = add("scissor", x1, y1, x2, y2)
  fun method_44380() = add("scissor off")
  fun method_25290(id: class_2960, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int, textureWidth: Int, textureHeight: Int) =
    add("blit", id, x, y, u, v, width, height, textureWidth, textureHeight)
  fun method_51427(stack: class_1799, x: Int, y: Int) = add("item", stack.item, x, y)
  fun method_51431(font: class_327, stack: class_1799, x: Int, y: Int) = add("count", stack.count, x, y)
  open fun method_51452() = add("flush")
  private fun add(vararg call: Any?) = lines.add(call.joinToString(" "))
}

class class_2561(val text: String, val style: class_2583 = class_2583.field_24360) {
  fun method_10862(style: class_2583) = class_2561(text, style)

  companion object {
    fun method_43470(text: String) = class_2561(text)
  }
}

class class_2583(val font: class_11719?) {
  fun method_27704(font: class_11719) = class_2583(font)

  companion object {
    val field_24360 = class_2583(null)
  }
}

sealed interface class_11719 {
  data class class_11721(val id: class_2960) : class_11719
}

data class class_2960(val namespace: String, val path: String) {
  override fun toString() = "$namespace:$path"

  companion object {
    fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
  }
}

object class_155 {
  var clientResources = Pair(69, 0)
  fun method_16673() = this
  fun method_70592(type: class_3264) = this
  fun comp_4416() = clientResources.first
  fun comp_4417() = clientResources.second
}

enum class class_3264 { field_14188 }

object class_2477 {
  var defaultRightToLeft = false
  fun method_10517() = this
  fun method_29428() = defaultRightToLeft
}

class class_1799(val item: String, val count: Int) {
  fun method_7960() = count <= 0
}

class class_1735(val field_7874: Int, private val stack: class_1799) {
  fun method_7677() = stack
}

class class_1703(val field_7763: Int, val field_7761: List<class_1735>, var carried: class_1799) {
  fun method_34255() = carried
}

class class_746(var field_7512: class_1703?)

enum class class_1713(val label: String) { field_7790("pickup"), field_7794("quick move"), field_7791("swap"), field_7793("pick up all") }

class class_636 {
  val clicks = mutableListOf<String>()
  /**
   * Only records the click as text, where Minecraft's game mode applies it to the menu and sends
   * it to the server.
   */
  fun method_2906(menu: Int, slot: Int, button: Int, type: class_1713, player: class_746) = clicks.add("click menu $menu slot $slot button $button ${type.label}")
}
