/*
 * Adapts a MinecraftUiHost to a platform screen by overriding its lifecycle, render, pointer,
 * keyboard and text callbacks, each of which first checks that it runs on the client thread.
 * Host-facing work runs inside the FabricScreenLifecycleTransaction's run block. A callback that
 * finds a transaction already active only files its attach, detach or close request; otherwise it
 * opens a run of its own. Rendering asks the host for a frame, may dispatch a pointer move and
 * rebuild the frame, then presents the draw commands and the carried item. The attached and closed
 * flags change only inside the attachHost, detachHost and closeHost steps.
 */
package dev.s7a.strata.runtime.minecraft.fabric

import dev.s7a.strata.geometry.IntOffset
import dev.s7a.strata.geometry.IntSize
import dev.s7a.strata.input.InputResult
import dev.s7a.strata.input.KeyCode
import dev.s7a.strata.input.KeyboardEvent
import dev.s7a.strata.input.PointerButton
import dev.s7a.strata.input.PointerEvent
import dev.s7a.strata.input.TextInputEvent
import dev.s7a.strata.runtime.FrameTime
import dev.s7a.strata.runtime.minecraft.MinecraftUiHost
import dev.s7a.strata.runtime.render.DrawCommand
import dev.s7a.strata.spi.InternalStrataRuntimeApi

import net.minecraft.class_11905
import net.minecraft.class_11908
import net.minecraft.class_11909
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * The constructor is private, so instances come only from the companion's create.
 */
internal class FabricMinecraftScreen private constructor(
    private val host: MinecraftUiHost,
    private val inventory: FabricMinecraftInventoryBridge,
    private val parent: class_437?,
    private val minecraftClient: class_310,
) : class_437(mapMinecraftText(host.title)), AutoCloseable, FabricMinecraftInputReset {
    /**
     * Set once by closeHost and never cleared; once it is true, method_49589 fails its check and
     * close returns at once.
     */
    private var closed = false
    /**
     * True from a successful host.attach until detach or close; render and resetInputFromNative
     * stop early while it is false.
     */
    private var attached = false
    private val presentation = FabricMinecraftFramePresenter(minecraftClient)
    private val canvasPresentation = FabricMinecraftCanvasPresentation()
    /**
     * host.pausesGame is read once, here, so method_25421 returns the value seen at construction.
     */
    private val pausePolicy = host.pausesGame
    /**
     * Binds the transaction to this screen's attach, detach and close steps and to setting the
     * client's screen back to parent, which may be null.
     */
    private val lifecycle = FabricScreenLifecycleTransaction.create(
        attach = ::attachHost,
        detach = ::detachHost,
        close = ::closeHost,
        navigateAway = {
            FabricMinecraftScreenAccess.setScreen(minecraftClient, parent)
        },
    )

    /**
     * Inside an active transaction it joins that transaction by calling super and requesting
     * attach directly. Otherwise it opens its own run, and a failure closes the screen and is
     * rethrown.
     */
    public override fun method_49589() {
        requireClientThread()
        FabricMinecraftCanvasHooks.requireRunning()
        check(!closed) { "A closed Fabric Minecraft screen cannot be added again." }
        if (lifecycle.isActive) {
            super.method_49589()
            lifecycle.requestAttach()
            return
        }
        try {
            lifecycle.run {
                super.method_49589()
                lifecycle.requestAttach()
            }
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }
    }

    /**
     * Unlike method_49589 this has no closed check; detachHost still releases the canvas and calls
     * host.detach only while attached.
     */
    public override fun method_25432() {
        requireClientThread()
        if (lifecycle.isActive) {
            super.method_25432()
            lifecycle.requestDetach()
            return
        }
        try {
            lifecycle.run {
                super.method_25432()
                lifecycle.requestDetach()
            }
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }
    }

    /**
     * guiFailure keeps the first failure so the finally block can pass it to finishCanvasGui as
     * the primary error.
     */
    public override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        requireClientThread()
        var guiFailure: Throwable? = null
        try {
            presentation.recordRenderExtraction()
            // One timestamp serves both host.frame calls and the presentation, so a rebuilt frame
            // is not timed differently from the first.
            val frameTime = FrameTime(monotonicNanos = System.nanoTime())
            val frame = inventory.withRefreshBatch {
                lifecycle.run {
                    val viewport = IntSize(width = this.field_22789, height = this.field_22790)
                    presentation.recordHostFrame()
                    var frame = host.frame(viewport, frameTime)
                    // A frame request can leave an exit pending; building stops with null so the
                    // screen being left is not drawn.
                    if (lifecycle.hasPendingExit()) return@run null
                    // This check comes after host.frame, so the host still sees a zero-sized
                    // viewport; then both presentations release their resources and nothing is
                    // drawn.
                    if (this.field_22789 == 0 || this.field_22790 == 0) {
                        presentation.release()
                        canvasPresentation.release()
                        return@run null
                    }
                    val currentPointer = IntOffset(mouseX, mouseY)
                    // Dispatch the current pointer position first, then rebuild the frame.
                    if (presentation.needsPointerDispatch(currentPointer, frame.drawCommands)) {
                        presentation.recordExtractedPointerDispatch(currentPointer, frame.drawCommands)
                        inventory.withPointerMove {
                            host.dispatchPointer(PointerEvent.Move(currentPointer)) == InputResult.Consumed
                        }
                        // The move dispatch can itself request an exit, so the check repeats
                        // before and after the rebuild.
                        if (lifecycle.hasPendingExit()) return@run null
                        presentation.recordHostFrame()
                        frame = host.frame(viewport, frameTime)
                        if (lifecycle.hasPendingExit()) return@run null
                    }
                    // The frame is rebuilt only when a pointer dispatch happened, so the usual
                    // path calls host.frame once.
                    frame
                }
            } ?: return
            // Lifecycle requests handled during the run may have detached the host, so nothing is
            // presented after that.
            if (!attached) return
            canvasPresentation.present(
                commands = frame.drawCommands,
                frameTime = frameTime,
                guiScale = minecraftClient.method_22683().method_4495(),
                platform = inventory,
                nativeCanvasDriver = FabricMinecraftNativeCanvas(FabricNativeCanvasDriver),
            ) { commands, platform ->
                presentation.present(graphics, commands, frame.size, FabricMinecraftPlatformRenderer(platform))
            }
            // Checked again because presenting can end with the screen detached, before the
            // carried item is drawn over the frame.
            if (!attached) return
            inventory.renderCarried(graphics, minecraftClient.field_1772, mouseX, mouseY)
        } catch (failure: Throwable) {
            guiFailure = failure
            terminalFailure(failure)
        } finally {
            // Runs on every exit, including the early returns. A failure here also closes the
            // screen and is rethrown.
            try {
                finishCanvasGui(target = graphics, primary = guiFailure)
            } catch (failure: Throwable) {
                terminalFailure(failure)
            }
        }
    }

    public override fun method_25421(): Boolean {
        // Returns the value captured at construction.
        return pausePolicy
    }

    public override fun method_16014(mouseX: Double, mouseY: Double) {
        requireClientThread()
        // Positions that mapMinecraftPosition rejects are dropped silently.
        val position = positionOrNull(mouseX, mouseY) ?: return
        inventory.withPointerMove {
            dispatch(PointerEvent.Move(position))
        }
        // The position is recorded only after the host has seen the move.
        presentation.recordPointerInput(position)
    }

    /**
     * An unmapped position or button returns false, leaving the event unhandled. The raw button
     * code, comp_4797 and doubleClick go to the inventory bridge along with the host's result.
     */
    public override fun method_25402(event: class_11909, doubleClick: Boolean): Boolean {
        requireClientThread()
        val position = positionOrNull(event.comp_4798(), event.comp_4799()) ?: return false
        val button = buttonOrNull(event.method_74245()) ?: return false
        return inventory.withMousePress(event.method_74245(), event.comp_4797(), doubleClick) {
            dispatch(PointerEvent.Press(position, button))
        }
    }

    public override fun method_25406(event: class_11909): Boolean {
        requireClientThread()
        val position = positionOrNull(event.comp_4798(), event.comp_4799()) ?: return false
        val button = buttonOrNull(event.method_74245()) ?: return false
        return inventory.withMouseRelease(event.method_74245(), event.comp_4797()) {
            dispatch(PointerEvent.Release(position, button))
        }
    }

    public override fun method_25403(event: class_11909, deltaX: Double, deltaY: Double): Boolean {
        requireClientThread()
        val position = positionOrNull(event.comp_4798(), event.comp_4799()) ?: return false
        val button = buttonOrNull(event.method_74245()) ?: return false
        // The drag is dropped unless mapMinecraftDrag accepts the deltas.
        val displacement = mapMinecraftDrag(deltaX, deltaY) ?: return false
        return inventory.withMouseDrag(event.method_74245(), event.comp_4797()) {
            dispatch(
                PointerEvent.Drag(
                    position = position,
                    button = button,
                    deltaX = displacement.first,
                    deltaY = displacement.second,
                ),
            )
        }
    }

    /**
     * Scrolling goes straight to the host without passing through the inventory bridge.
     */
    public override fun method_25401(mouseX: Double, mouseY: Double, deltaX: Double, deltaY: Double): Boolean {
        requireClientThread()
        val position = positionOrNull(mouseX, mouseY) ?: return false
        val scroll = mapMinecraftScroll(deltaX, deltaY) ?: return false
        return dispatch(
            PointerEvent.Scroll(
                position = position,
                deltaX = scroll.first,
                deltaY = scroll.second,
            ),
        )
    }

    public override fun method_25404(event: class_11908): Boolean {
        requireClientThread()
        // The inventory bridge sees the key first; when it handles the key, the host never
        // receives it.
        if (inventory.handleKeyPressed(event.comp_4795(), event.comp_4796(), event.comp_4797())) return true
        val mapped = mapMinecraftKeyPress(event.comp_4795(), event.comp_4796(), event.comp_4797()) ?: return false
        // Escape skips the host and goes only to the inherited handler, still inside a lifecycle
        // run. Other keys reach the host first and fall back to super when ignored.
        return if (mapped.key == KeyCode.Escape) {
            dispatchInherited {
                super.method_25404(event)
            }
        } else {
            dispatchFocused(KeyboardInput(mapped)) {
                super.method_25404(event)
            }
        }
    }

    public override fun method_16803(event: class_11908): Boolean {
        requireClientThread()
        // Key releases do not consult the inventory bridge.
        val mapped = mapMinecraftKeyRelease(event.comp_4795(), event.comp_4796(), event.comp_4797()) ?: return false
        return dispatchFocused(KeyboardInput(mapped)) {
            super.method_16803(event)
        }
    }

    public override fun method_25400(event: class_11905): Boolean {
        requireClientThread()
        val mapped = mapMinecraftCharacter(event.comp_4793()) ?: return false
        return dispatchFocused(TextInput(mapped)) {
            super.method_25400(event)
        }
    }

    /**
     * Requests close and then navigation back to parent; unlike close, it does not catch failures,
     * so they propagate without terminalFailure.
     */
    public override fun method_25419() {
        requireClientThread()
        if (lifecycle.isActive) {
            lifecycle.requestCloseThenNavigate()
            return
        }
        lifecycle.run {
            lifecycle.requestCloseThenNavigate()
        }
    }

    override fun close() {
        requireClientThread()
        // Repeated calls return here; terminalFailure relies on this when it calls close.
        if (closed) return
        if (lifecycle.isActive) {
            lifecycle.requestClose()
            return
        }
        lifecycle.run {
            lifecycle.requestClose()
        }
    }

    /**
     * run yields a nullable result; the !! turns a null into an exception, which the catch routes
     * through terminalFailure like any other failure.
     */
    private fun dispatch(event: PointerEvent): Boolean =
        try {
            lifecycle.run {
                host.dispatchPointer(event) == InputResult.Consumed
            }!!
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }

    private fun dispatchFocused(input: FocusedInput, inherited: () -> Boolean): Boolean =
        try {
            lifecycle.run {
                val result = when (input) {
                    is KeyboardInput -> host.dispatchKeyboard(input.event)
                    is TextInput -> host.dispatchTextInput(input.event)
                }
                when (result) {
                    InputResult.Consumed -> true
                    // An ignored event falls back to the superclass handler passed in as
                    // inherited.
                    InputResult.Ignored -> inherited()
                }
            }!!
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }

    private fun dispatchInherited(inherited: () -> Boolean): Boolean =
        try {
            lifecycle.run {
                inherited()
            }!!
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }

    /**
     * Declared as Nothing, so callers can use it as an expression. A failure during close is
     * attached to the original as suppressed, and the original is what gets thrown.
     */
    private fun terminalFailure(failure: Throwable): Nothing {
        try {
            close()
        } catch (cleanup: Throwable) {
            FabricMinecraftFailures.addSuppressed(failure, cleanup)
        }
        throw failure
    }

    fun captureCanvasFrame(): List<DrawCommand> {
        requireClientThread()
        // Confined to the client thread like every other entry point.
        return canvasPresentation.capture()
    }

    @InternalStrataRuntimeApi
    public override fun resetInputFromNative() {
        requireClientThread()
        // Skipped when closed or detached, so the host is reset only while attached.
        if (closed || !attached) return
        try {
            lifecycle.run {
                host.resetInputState()
            }
        } catch (failure: Throwable) {
            terminalFailure(failure)
        }
    }

    private fun attachHost() {
        // The check repeats here because the step may run later than the request.
        FabricMinecraftCanvasHooks.requireRunning()
        host.attach()
        // Set only after host.attach returns, so a throwing attach leaves the screen detached.
        attached = true
        presentation.resetPointer()
    }

    private fun detachHost() {
        // Released even when not attached, so repeated detaches still free the canvas.
        canvasPresentation.release()
        if (attached) {
            host.detach()
            attached = false
            presentation.release()
        }
    }

    private fun closeHost() {
        // Comes before the closed check, so every close releases the canvas.
        canvasPresentation.release()
        if (closed) return
        // Marked closed before host.close runs, so a host that throws is not closed a second time.
        closed = true
        attached = false
        var failure: Throwable? = null
        try {
            host.close()
        } catch (caught: Throwable) {
            failure = caught
        }
        try {
            // Runs even if host.close threw. The first failure is thrown and any later one is
            // suppressed onto it.
            presentation.release()
        } catch (caught: Throwable) {
            if (failure == null) {
                failure = caught
            } else {
                FabricMinecraftFailures.addSuppressed(failure, caught)
            }
        }
        failure?.let { throw it }
    }

    private fun positionOrNull(mouseX: Double, mouseY: Double): IntOffset? =
        mapMinecraftPosition(mouseX, mouseY)

    private fun buttonOrNull(buttonCode: Int): PointerButton? =
        mapMinecraftButton(buttonCode)

    private fun requireClientThread() {
        // Every entry point calls this first, so no state is touched off the client thread.
        check(minecraftClient.method_18854()) { "Fabric Minecraft screens are confined to the client thread." }
    }

    internal companion object {
        internal fun create(
            host: MinecraftUiHost,
            inventory: FabricMinecraftInventoryBridge,
            parent: class_437?,
            minecraft: class_310,
        ): FabricMinecraftScreen =
            FabricMinecraftScreen(
                host = host,
                inventory = inventory,
                parent = parent,
                minecraftClient = minecraft,
            )
    }

    /**
     * Sealed, so the when in dispatchFocused needs no else branch.
     */
    private sealed interface FocusedInput

    private data class KeyboardInput(val event: KeyboardEvent) : FocusedInput

    private data class TextInput(val event: TextInputEvent) : FocusedInput
}
