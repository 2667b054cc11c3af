package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.resource.ResourceId

import net.minecraft.class_11719
import net.minecraft.class_2583

/**
 * Only the id's namespace and path are passed on; nothing else from the ResourceId is read.
 */
internal fun mapMinecraftFont(font: ResourceId): class_2583 {
  // Empty style that only selects the resource-backed font with the given id.
  return class_2583.field_24360.method_27704(
    class_11719.class_11721(
      minecraftResourceLocation(font.namespace, font.path),
    ),
  )
}
