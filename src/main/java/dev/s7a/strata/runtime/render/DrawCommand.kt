/*
 * Defines a frame as a size plus an ordered command list. PushClip and PopClip bracket the
 * commands between them, and a Platform payload is read only by the platform renderer, such as a
 * menu slot.
 */
package dev.s7a.strata.runtime.render

import dev.s7a.strata.geometry.IntOffset
import dev.s7a.strata.geometry.IntRect
import dev.s7a.strata.geometry.IntSize
import dev.s7a.strata.resource.ResourceId

sealed interface DrawCommand {
  data class FillRect(val bounds: IntRect, val color: Int) : DrawCommand

  data class Text(val text: String, val position: IntOffset, val color: Int, val font: ResourceId? = null) : DrawCommand

  data class PushClip(val bounds: IntRect) : DrawCommand

  data object PopClip : DrawCommand

  data class SampledImage(val image: ResourceId, val bounds: IntRect) : DrawCommand

  data class Platform(val bounds: IntRect, val payload: Any) : DrawCommand
}

data class Frame(val size: IntSize, val drawCommands: List<DrawCommand>)
