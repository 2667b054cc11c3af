/*
 * Builds the font compatibility flags and the current font options as two functions, each reading
 * values from Minecraft on every call with nothing cached.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.runtime.minecraft.font.MinecraftFontCompatibility
import dev.s7a.strata.runtime.minecraft.font.MinecraftFontOptions
import dev.s7a.strata.runtime.minecraft.font.MinecraftTrueTypeRasterizer

import net.minecraft.class_155
import net.minecraft.class_2477
import net.minecraft.class_310
import net.minecraft.class_3264

/**
 * The rasterizer is fixed to FreeType and every boolean flag is a constant true; only fontVersion
 * and fontMinorVersion vary, both read from the same lookup chain, run once per field.
 */
internal fun fabricMinecraftFontCompatibility(): MinecraftFontCompatibility {
  return MinecraftFontCompatibility(
    trueTypeRasterizer = MinecraftTrueTypeRasterizer.FreeType,
    fontVersion = class_155.method_16673().method_70592(class_3264.field_14188).comp_4416(),
    directLegacyRendering = true,
    accumulatedFormatStyleMetrics = true,
    fontMinorVersion = class_155.method_16673().method_70592(class_3264.field_14188).comp_4417(),
    textDirectionControl = true,
    shapedTextRendering = true,
    legacyIconShapedTextAlignment = true,
    resourceBackedEffectRendering = true,
  )
}

/**
 * The two font options come from the passed client's option fields, while rightToLeft comes from a
 * static lookup rather than from the client.
 */
internal fun fabricMinecraftFontOptions(minecraft: class_310): MinecraftFontOptions =
  MinecraftFontOptions(
    forceUnicodeFont = minecraft.field_1690.method_42437().method_41753(),
    japaneseGlyphVariants = minecraft.field_1690.method_57018().method_41753(),
    rightToLeft = class_2477.method_10517().method_29428(),
  )
