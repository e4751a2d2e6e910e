/*
 * Adds an optional icon to the base dialog's layout, shown when setIcon was called before the
 * dialog was created.
 */
package com.weldaza.app.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.weldaza.app.R

/** A message with an icon and one button. */
class SuccessDialog(context: Context, theme: Int) : AlertViewDialog(context, theme) {

    private var icon = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0 stands for no icon, so the image keeps the visibility the layout gives it.
        if (icon != 0) {
            findViewById<ImageView>(R.id.img_icon).apply {
                setImageResource(icon)
                visibility = View.VISIBLE
            }
        }
    }

    fun setIcon(icon: Int) {
        this.icon = icon
    }
}
