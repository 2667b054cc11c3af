package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.geometry.IntRect
import dev.s7a.strata.runtime.render.DrawCommand

/**
 * Sealed hierarchy enables exhaustive `when` expressions on [FabricMinecraftFrameLayer]
 * without requiring a wildcard `else` branch — the Kotlin compiler verifies all variants are covered.
 */
internal sealed interface FabricMinecraftFrameLayer {
  /**
   * Holds many commands under one bounds. ineligibleSampledImages is a count that defaults to 0.
   */
  class Portable(
    internal val commands: List<DrawCommand>,
    internal val bounds: IntRect,
    internal val ineligibleSampledImages: Int = 0,
  ) : FabricMinecraftFrameLayer

  /**
   * Holds one sampled image. clip may be null, but visibleBounds is always given.
   */
  class Sampled(
    internal val command: DrawCommand.SampledImage,
    internal val clip: IntRect?,
    internal val visibleBounds: IntRect,
  ) : FabricMinecraftFrameLayer

  /**
   * Holds one platform command, with no visible bounds, unlike Sampled.
   */
  class Platform(
    internal val command: DrawCommand.Platform,
    internal val clip: IntRect?,
  ) : FabricMinecraftFrameLayer
}
