/*
 * Marks the client entrypoint as started; requireRunning throws IllegalStateException until
 * onInitializeClient has set the global flag.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import net.fabricmc.api.ClientModInitializer

internal class FabricMinecraftClientEntrypoint : ClientModInitializer {
  override fun onInitializeClient() {
    FabricMinecraftCanvasHooks.running = true
  }
}

internal object FabricMinecraftCanvasHooks {
  var running = false

  fun requireRunning() = check(running) { "Strata's client entrypoint has not started." }
}
