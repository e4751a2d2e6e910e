// Stand-in for the segmentedbutton library's SegmentedButtonGroup (not served): a row of
// SegmentedButtons of which one is selected; a click selects a button and tells the listener.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class SegmentedButtonGroup(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnPositionChangedListener {
        fun onPositionChanged(position: Int)
    }

    private var listener: OnPositionChangedListener? = null

    var position = 0
        private set

    fun setOnPositionChangedListener(listener: OnPositionChangedListener) {
        this.listener = listener
    }

    fun setPosition(position: Int, animate: Boolean) {
        this.position = position
        for (i in 0 until childCount) {
            select(getChildAt(i))
        }
        listener?.onPositionChanged(position)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        select(child)
        child.setOnClickListener { setPosition(indexOfChild(child), true) }
    }

    /** The selected button is drawn in full, the others faded. */
    private fun select(child: View) {
        child.isSelected = indexOfChild(child) == position
        child.alpha = if (child.isSelected) 1f else 0.5f
    }
}
