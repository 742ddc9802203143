package com.quararo.cloud

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity and reads the screen through the compose view's semantics. */
object Screen {
    fun launch(): Activity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    private var controller: ActivityController<MainActivity>? = null

    /** Destroys the activity, so that no round of its runs on into the next test. */
    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
        settle()
    }

    fun settle() = repeat(10) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun root(activity: Activity): SemanticsNode {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = (content.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        return view.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::nodes)

    private fun textsOf(node: SemanticsNode) =
        nodes(node).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun texts(activity: Activity): List<String> = textsOf(root(activity))
}
