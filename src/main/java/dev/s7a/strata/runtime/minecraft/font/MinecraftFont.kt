/*
 * Plain reports on which font features the client supports and the user's font settings, as the
 * screen test fills them.
 */
package dev.s7a.strata.runtime.minecraft.font

enum class MinecraftTrueTypeRasterizer { FreeType }

data class MinecraftFontCompatibility(
  val trueTypeRasterizer: MinecraftTrueTypeRasterizer,
  val fontVersion: Int,
  val directLegacyRendering: Boolean,
  val accumulatedFormatStyleMetrics: Boolean,
  val fontMinorVersion: Int,
  val textDirectionControl: Boolean,
  val shapedTextRendering: Boolean,
  val legacyIconShapedTextAlignment: Boolean,
  val resourceBackedEffectRendering: Boolean,
)

data class MinecraftFontOptions(
  val forceUnicodeFont: Boolean,
  val japaneseGlyphVariants: Boolean,
  val rightToLeft: Boolean,
)
