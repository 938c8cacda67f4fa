package com.pelnerel.go

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.pelnerel.go.util.IdentityStore
import com.pelnerel.go.widget.GraphView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Shared steps for the screen tests: start screens as Android does, tap, read what is shown. */

val app: Application get() = RuntimeEnvironment.getApplication()

/** Objects keep memory across tests in one JVM; start each test signed out. */
fun signedOut() = IdentityStore.clear(app)

fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

/** The screen that [from] asked Android to start, checked to be of [cls], then started. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return launch(cls, intent)
}

/** Runs the main looper until [cond] holds, letting background threads finish their work. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

fun texts(root: View): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

fun texts(a: Activity) = texts(a.window.decorView)

fun shows(a: Activity, text: String) = texts(a).any { it.contains(text) }

/** The visible view whose text contains [text]. */
fun viewWithText(root: View, text: String): View {
    fun find(v: View): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.contains(text)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    return find(root) ?: throw AssertionError("no view shows \"$text\" in ${texts(root)}")
}

/** Taps [v] and lets the screen handle it, including the next frame's layout. */
fun click(v: View) {
    v.performClick()
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
}

fun tap(a: Activity, id: Int) = click(a.findViewById(id))

/** A finger's tap on [v] at ([x], [y]): unlike performClick, a disabled view ignores it. */
fun touch(v: View, x: Float = v.width / 2f, y: Float = v.height / 2f) {
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
}

fun tapText(a: Activity, text: String) = click(viewWithText(a.window.decorView, text))

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

/** The text fields of the dialog on screen, top to bottom. */
fun dialogFields(): List<EditText> {
    fun walk(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
        else -> emptyList()
    }
    return walk(latestDialog().window!!.decorView)
}

/** Fills in the community screen's post dialog and confirms it. */
fun writePost(a: Activity, title: String, content: String) {
    tap(a, R.id.btn_post)
    val (t, c) = dialogFields()
    t.setText(title)
    c.setText(content)
    confirmDialog()
}

fun confirmDialog() {
    (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    ShadowLooper.idleMainLooper()
}

/** The row of [list] (a RecyclerView or a LinearLayout of rows) that shows [text]. */
fun rowOf(list: ViewGroup, text: String): View {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    for (i in 0 until list.childCount) {
        val row = list.getChildAt(i)
        if (texts(row).any { it.contains(text) }) return row
    }
    throw AssertionError("no row shows \"$text\"")
}

/** Names of the products a RecyclerView's adapter lists, in order, each bound as the list binds it. */
fun productNames(rv: RecyclerView): List<String> {
    val adapter = rv.adapter!!
    return (0 until adapter.itemCount).map { i ->
        val vh = adapter.createViewHolder(rv, adapter.getItemViewType(i))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(vh, i)
        vh.itemView.findViewById<TextView>(R.id.tv_name).text.toString()
    }
}

/** Draws [graph] as the screen would, then taps the node labelled [label]. */
fun tapNode(graph: GraphView, label: String) {
    graph.draw(Canvas(Bitmap.createBitmap(graph.width, graph.height, Bitmap.Config.ARGB_8888)))
    val node = graph.nodes.first { it.label == label }
    val p = graph.positions.getValue(node.id)
    touch(graph, p.x, p.y)
}
