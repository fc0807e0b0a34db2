/*
 * Lays out a horizontal RecyclerView 1000 px wide that holds ten items, each 300 px. Checks which
 * view CenterSnapHelper snaps to, how far it scrolls, and which position a fling targets. The
 * helper gets 40 and an EdgeCallback that reads the test's atStart field at each call. Flipping
 * that field between calls changes the choice without rebuilding the layout.
 */
package com.my.target.nativeads.views

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CenterSnapHelperTest {

    /**
     * Read by the edge callback on every call; it starts false so that the first snap uses the
     * centre rule.
     */
    private var atStart = false

    @Test
    fun snapsToCentreWithEdgePadding() {
        val context = RuntimeEnvironment.getApplication()
        val recycler = RecyclerView(context)
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler.layoutManager = manager
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 10
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply {
                    layoutParams = RecyclerView.LayoutParams(300, 100)
                }) {}
        }
        val helper = CenterSnapHelper(40, object : CenterSnapHelper.EdgeCallback {
            override fun isAtStart() = atStart
            override fun isAtEnd() = false
        })
        helper.attachToRecyclerView(recycler)
        val parent = FrameLayout(context)
        parent.addView(recycler, FrameLayout.LayoutParams(1000, 100))
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 1000, 100)

        // Items at 0, 300, 600, 900: centres 150, 450, 750, 1050 against the centre 500.
        assertEquals(1, manager.getPosition(helper.findSnapView(manager)!!))
        atStart = true
        // Once atStart is true, the first item is chosen even though its centre is 350 px away.
        val first = helper.findSnapView(manager)!!
        assertEquals(0, manager.getPosition(first))
        val distance = helper.calculateDistanceToFinalSnap(manager, first)
        // 150 - 500 - 20 gives -370: a scroll of -370 px on x and none on y.
        assertArrayEquals(intArrayOf(150 - 500 - 20, 0), distance)
        // Both flings run with atStart still true: velocity 500 targets position 2 and -500
        // targets position 1.
        assertEquals(2, helper.findTargetSnapPosition(manager, 500, 0))
        assertEquals(1, helper.findTargetSnapPosition(manager, -500, 0))
    }
}
