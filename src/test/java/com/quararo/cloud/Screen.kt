package com.quararo.cloud

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.SupabaseStub

/** Runs MainActivity under Robolectric; reads and taps its screen through the compose semantics. */
object Screen {
    private var controller: ActivityController<MainActivity>? = null

    /** Starts MainActivity and, unless [await] is false, waits until its first round of data has been shown. */
    fun launch(await: Boolean = true): Activity {
        val served = SupabaseStub.served.get()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (await) awaitRound(served)
        return controller!!.get()
    }

    /** Destroys the activity, so that none of its rounds runs on into the next test. */
    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
        settle()
    }

    /** Moves the clock by [time], then lets the app run until the stand-in has answered three calls since [served]. */
    fun awaitRound(served: Int, time: Duration = Duration.ZERO) {
        advance(time)
        repeat(500) { if (SupabaseStub.served.get() >= served + 3) return settle() else settle(1) }
    }

    fun advance(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        settle()
    }

    /** Lets replies from the network land and frames run, 20 ms a step. */
    private fun settle(times: Int = 10) = repeat(times) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)

    private fun textsOf(node: SemanticsNode) =
        nodes(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun root(activity: Activity): SemanticsNode {
        val view = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        return (view as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    }

    fun texts(activity: Activity) = textsOf(root(activity))

    /** Taps the clickable node that holds [label]. */
    fun tap(activity: Activity, label: String) {
        nodes(root(activity)).first { SemanticsActions.OnClick in it.config && label in textsOf(it) }
            .config[SemanticsActions.OnClick].action!!()
        settle()
    }
}
