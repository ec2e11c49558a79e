package com.obdavo.oxcam

import android.content.Intent
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.android.billingclient.api.BillingClient
import com.obdavo.oxcam.data.AppDatabase
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.Settings
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Drives the app as a user would, through the semantics tree of every window (activity, dialogs,
 * popups). Robolectric keeps one class loader for all tests, so the app's process-wide singletons
 * are reset before each start.
 */
object Ui {
    /** Parks Compose's endless frame loops (spinners, popup position polling) so idling returns. */
    private object NoInfiniteAnimations : InfiniteAnimationPolicy {
        override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
    }

    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun start(intent: Intent? = null, seed: List<CameraEntity> = emptyList()): ActivityController<MainActivity> {
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory { it.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) })
        // An earlier test's activity would otherwise keep collecting the app's shared flows.
        last?.let { runCatching { it.pause().stop().destroy() } }
        val wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val remove = wmg.javaClass.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType)
        fun dispose(v: View) {
            if (v is AbstractComposeView) v.disposeComposition()
            if (v is ViewGroup) for (i in 0 until v.childCount) dispose(v.getChildAt(i))
        }
        roots().forEach { dispose(it); runCatching { remove.invoke(wmg, it, true) } }
        // Robolectric drops the looper's pending messages between tests; Compose's UI dispatcher
        // would then wait forever for a frame it asked for: run that frame now.
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val frame = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        (frame as Choreographer.FrameCallback).doFrame(System.nanoTime())
        reset()
        if (seed.isNotEmpty()) runBlocking { dao().insertAll(seed) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        last = controller
        idle()
        return controller
    }

    /** Forgets the database and settings of an earlier test's application. */
    fun reset() {
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Settings::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(Settings, null)
        @Suppress("UNCHECKED_CAST")
        (BillingClient::class.java.getDeclaredField("owned").apply { isAccessible = true }.get(null) as MutableSet<String>).clear()
    }

    private var last: ActivityController<MainActivity>? = null

    fun dao() = AppDatabase.get(RuntimeEnvironment.getApplication()).cameraDao()

    fun idle(ms: Long = 0) {
        repeat(3) { ShadowLooper.idleMainLooper() }
        if (ms > 0) ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
        repeat(3) { ShadowLooper.idleMainLooper() }
    }

    /** Idles (real time passing for background work) until [check] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (check()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what; on screen: ${texts()}")
    }

    fun roots(): List<View> {
        val c = Class.forName("android.view.WindowManagerGlobal")
        val wmg = c.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (c.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg) as List<View>).toList()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        fun find(v: View) {
            // Robolectric draws nothing, and Compose lays out when it draws: settle layout first.
            if (v is ViewRootForTest) { v.measureAndLayoutForTest(); walk(v.semanticsOwner.unmergedRootSemanticsNode) }
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        roots().forEach(::find)
        return out
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun has(text: String) = nodes().any { n -> n.labels().any { it == text } } || views().any { it.isShown && it.text.toString() == text }

    /** The plain Android text views on screen (the ad banner). */
    private fun views(): List<TextView> {
        fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        return roots().flatMap(::all).filterIsInstance<TextView>()
    }

    /** Whether [text] is on screen once the scrollable containers are scrolled to it. */
    fun shows(text: String) = runCatching { node(text) }.isSuccess

    /** The node showing [text]; scrolls the scrollable containers down until it is composed. */
    private fun node(text: String): SemanticsNode {
        repeat(30) { i ->
            nodes().lastOrNull { n -> n.labels().any { it == text } }?.let { return it }
            nodes().forEach { it.config.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, if (i == 0) -1e6f else 400f) }
            idle()
        }
        error("'$text' not on screen: ${texts()}")
    }

    /** The clickable node of [n] or an ancestor, else one beside it in its row (a label's switch). */
    private fun clickable(n: SemanticsNode): SemanticsNode? {
        generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }?.let { return it }
        val y = n.boundsInRoot.center.y
        fun find(m: SemanticsNode): SemanticsNode? =
            if (m.config.getOrNull(SemanticsActions.OnClick) != null && y in m.boundsInRoot.top..m.boundsInRoot.bottom) m
            else m.children.firstNotNullOfOrNull(::find)
        var a: SemanticsNode? = n
        while (a != null) { find(a)?.let { return it }; a = a.parent }
        return null
    }

    /** Where [text] is drawn, and the control it belongs to. */
    fun bounds(text: String): Pair<Rect, Rect> = node(text).let { it.boundsInRoot to clickable(it)!!.boundsInRoot }

    /** Taps the control that shows [text]. */
    fun click(text: String) {
        clickable(node(text))?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: error("'$text' is not clickable")
        idle()
    }

    /** Long-presses the control that shows [text]. */
    fun longClick(text: String) {
        var n: SemanticsNode? = node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnLongClick) == null) n = n.parent
        n?.config?.getOrNull(SemanticsActions.OnLongClick)?.action?.invoke() ?: error("'$text' has no long press")
        idle()
    }

    fun enabled(text: String): Boolean = clickable(node(text))?.config?.getOrNull(SemanticsProperties.Disabled) == null

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        var n: SemanticsNode? = node(label)
        while (n != null && n.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent
        n?.config?.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) ?: error("'$label' is no field")
        idle()
    }

    /** The cameras as stored, in list order. */
    fun stored(): List<CameraEntity> = runBlocking { dao().getAll() }
}
