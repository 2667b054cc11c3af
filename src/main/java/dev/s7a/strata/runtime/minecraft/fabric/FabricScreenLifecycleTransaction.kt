/*
 * Nested runs call straight through, and only the outermost run empties the queue. hasPendingExit
 * is true from a close request until the current outermost callback ends. If a callback throws,
 * its queued requests wait for the next outermost run. Small helpers set the screen, add a
 * suppressed failure and declare a reset hook.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.spi.InternalStrataRuntimeApi

import net.minecraft.class_310
import net.minecraft.class_437

/** Runs screen callbacks; lifecycle requests made meanwhile run in order once the outer one returns. */
internal class FabricScreenLifecycleTransaction private constructor(
  private val attach: () -> Unit,
  private val detach: () -> Unit,
  private val close: () -> Unit,
  private val navigateAway: () -> Unit,
) {
  private val pending = ArrayDeque<() -> Unit>()
  private var exitPending = false

  var isActive = false
    private set

  fun <T> run(callback: () -> T): T {
    // Inside an active run the callback runs at once and the queue is left for the outer run.
    if (isActive) return callback()
    isActive = true
    val result = try {
      callback()
    } finally {
      isActive = false
      // Cleared before queued work runs, so a close queued here no longer shows as pending once it
      // executes.
      exitPending = false
    }
    // Runs after isActive is false, so a queued closure that calls run starts a new outermost run.
    // Closures queued meanwhile are run by this same loop.
    while (pending.isNotEmpty()) pending.removeFirst()()
    return result
  }

  fun hasPendingExit() = exitPending

  fun requestAttach() { pending += attach }

  fun requestDetach() { pending += detach }

  fun requestClose() {
    exitPending = true
    pending += close
  }

  /**
   * The close is queued before navigateAway, so it runs first.
   */
  fun requestCloseThenNavigate() {
    requestClose()
    pending += navigateAway
  }

  companion object {
    fun create(attach: () -> Unit, detach: () -> Unit, close: () -> Unit, navigateAway: () -> Unit) =
      FabricScreenLifecycleTransaction(attach, detach, close, navigateAway)
  }
}

internal object FabricMinecraftScreenAccess {
  fun setScreen(minecraft: class_310, screen: class_437?) = minecraft.method_1507(screen)
}

internal object FabricMinecraftFailures {
  fun addSuppressed(failure: Throwable, other: Throwable) {
    // Skips the failure itself, which addSuppressed rejects with IllegalArgumentException, and one
    // already suppressed.
    if (other !== failure && other !in failure.suppressed) failure.addSuppressed(other)
  }
}

internal interface FabricMinecraftInputReset {
  @InternalStrataRuntimeApi
  fun resetInputFromNative()
}
