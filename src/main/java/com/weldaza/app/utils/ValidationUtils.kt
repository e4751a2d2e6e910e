package com.weldaza.app.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ValidationUtils {

    /** True for a missing value: null, blank, or the text "null" that toString() gives for one. */
    fun isEmptyFiled(value: String?): Boolean =
        value == null || value.trim().isEmpty() || value == "null"

    /** Draws the view, laid out at width by height pixels, into a new bitmap. */
    fun viewToBitmap(view: View, width: Int, height: Int): Bitmap {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
