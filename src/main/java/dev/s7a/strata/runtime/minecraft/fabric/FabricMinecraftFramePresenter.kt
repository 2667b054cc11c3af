/*
 * Turns a frame's draw commands into Minecraft GUI calls and keeps pointer state that decides when
 * the host needs a hover move. present groups commands into layers. Runs of fills and text share
 * one scissor, images are cropped to the current clip, and Platform payloads go to the inventory
 * bridge inside their clip. FabricMinecraftCanvasPresentation keeps the last command list for
 * capture and opens a pass on the shared driver. finishCanvasGui ends that pass by calling
 * method_51452, adding any failure there to an earlier failure.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.geometry.IntOffset
import dev.s7a.strata.geometry.IntRect
import dev.s7a.strata.geometry.IntSize
import dev.s7a.strata.runtime.FrameTime
import dev.s7a.strata.runtime.render.DrawCommand
import dev.s7a.strata.runtime.render.DrawCommand.*

import net.minecraft.class_310
import net.minecraft.class_332

internal class FabricMinecraftFramePresenter(private val minecraft: class_310) {
  /**
   * The pointer and command list the host last got a pointer dispatch for; both halves are null
   * after a reset.
   */
  private var seen: Pair<IntOffset?, List<DrawCommand>?> = null to null
  /**
   * Counts host frames since the last render extraction, so only the first frame of each render
   * can ask for a pointer dispatch.
   */
  private var hostFrames = 0

  fun recordRenderExtraction() { hostFrames = 0 }
  fun recordHostFrame() { hostFrames++ }

  /** True on a render's first host frame unless the host last saw this pointer over these commands. */
  fun needsPointerDispatch(pointer: IntOffset, commands: List<DrawCommand>) = hostFrames == 1 && seen != pointer to commands

  fun recordExtractedPointerDispatch(pointer: IntOffset, commands: List<DrawCommand>) { seen = pointer to commands }

  /**
   * Keeps the last commands but takes the new pointer, so a render with that pointer and the same
   * commands dispatches no move.
   */
  fun recordPointerInput(pointer: IntOffset) { seen = pointer to seen.second }

  fun resetPointer() { seen = null to null }

  fun release() = resetPointer()

  fun present(graphics: class_332, commands: List<DrawCommand>, size: IntSize, platform: FabricMinecraftPlatformRenderer) {
    // The whole viewport is the clip for commands outside any PushClip.
    for (layer in layers(commands, IntRect(0, 0, size.width, size.height))) {
      when (layer) {
        is FabricMinecraftFrameLayer.Portable -> graphics.clipped(layer.bounds) {
          for (command in layer.commands) {
            if (command is FillRect) command.bounds.run { graphics.method_25294(left, top, right, bottom, command.color) }
            if (command !is Text) continue
            // A command's font is mapped and applied as a style; with no font the plain text is
            // drawn.
            val text = mapMinecraftText(command.text).let { text -> command.font?.let { text.method_10862(mapMinecraftFont(it)) } ?: text }
            graphics.method_51439(minecraft.field_1772, text, command.position.x, command.position.y, command.color, false)
          }
        }
        is FabricMinecraftFrameLayer.Sampled -> layer.visibleBounds.run {
          val (image, bounds) = layer.command
          graphics.method_25290(
            minecraftResourceLocation(image.namespace, image.path), left, top, left - bounds.left + 0f, top - bounds.top + 0f,
            right - left, bottom - top, bounds.right - bounds.left, bounds.bottom - bounds.top,
          )
        }
        is FabricMinecraftFrameLayer.Platform -> graphics.clipped(layer.clip) { platform.platform.draw(graphics, layer.command) }
      }
    }
  }

  /**
   * Walks the commands once and keeps a stack of clips. Consecutive FillRect and Text commands
   * build a run. Any other command first closes the run, so a run is stored with the clip that
   * held while its commands were issued.
   */
  private fun layers(commands: List<DrawCommand>, frame: IntRect): List<FabricMinecraftFrameLayer> {
    val layers = mutableListOf<FabricMinecraftFrameLayer>()
    val clips = ArrayDeque<IntRect>()
    var run = mutableListOf<DrawCommand>()
    fun endRun() {
      // A run is replaced and not cleared, because the layer keeps that list.
      if (run.isNotEmpty()) layers += FabricMinecraftFrameLayer.Portable(run, clips.lastOrNull() ?: frame)
      run = mutableListOf()
    }
    for (command in commands) {
      if (command is FillRect || command is Text) {
        run += command
        continue
      }
      endRun()
      // Read before the command is handled, so PushClip nests inside the clip that held before it.
      val clip = clips.lastOrNull()
      when (command) {
        is PushClip -> clips.addLast(clip?.intersect(command.bounds) ?: command.bounds)
        is SampledImage -> (clip ?: frame).intersect(command.bounds).let {
          if (!it.isEmpty) layers += FabricMinecraftFrameLayer.Sampled(command, clip, it)
        }
        is Platform -> layers += FabricMinecraftFrameLayer.Platform(command, clip)
        else -> clips.removeLastOrNull() // PopClip
      }
    }
    // Stores the run left after the last command.
    endRun()
    return layers
  }

  /**
   * A null clip draws with no scissor calls at all.
   */
  private inline fun class_332.clipped(clip: IntRect?, draw: () -> Unit) {
    clip?.run { method_44379(left, top, right, bottom) }
    draw()
    clip?.run { method_44380() }
  }
}

/**
 * Holds the full command list of the last present, not the layers, so capture of the example frame
 * gives 8 commands.
 */
internal class FabricMinecraftCanvasPresentation {
  private var presented = emptyList<DrawCommand>()

  fun present(
    commands: List<DrawCommand>, frameTime: FrameTime, guiScale: Int, platform: FabricMinecraftInventoryBridge,
    nativeCanvasDriver: FabricMinecraftNativeCanvas, draw: (List<DrawCommand>, FabricMinecraftInventoryBridge) -> Unit,
  ) {
    // The pass is marked open before draw runs, so finishCanvasGui sees it even if draw throws.
    nativeCanvasDriver.driver.openPass = frameTime to guiScale
    presented = commands
    draw(commands, platform)
  }

  fun capture() = presented

  fun release() { presented = emptyList() }
}

internal object FabricNativeCanvasDriver {
  /**
   * One process-wide slot, so only one pass is open at a time.
   */
  var openPass: Pair<FrameTime, Int>? = null
}

internal class FabricMinecraftNativeCanvas(val driver: FabricNativeCanvasDriver)

internal class FabricMinecraftPlatformRenderer(val platform: FabricMinecraftInventoryBridge)

/**
 * Does nothing when no pass is open, so a second call after a finish sends nothing. The slot is
 * cleared before method_51452 runs. If that call throws, the failure is suppressed into primary
 * when primary is given, or rethrown otherwise.
 */
internal fun finishCanvasGui(target: class_332, primary: Throwable?) {
  FabricNativeCanvasDriver.openPass ?: return
  FabricNativeCanvasDriver.openPass = null
  try {
    target.method_51452()
  } catch (failure: Throwable) {
    FabricMinecraftFailures.addSuppressed(primary ?: throw failure, failure)
  }
}
