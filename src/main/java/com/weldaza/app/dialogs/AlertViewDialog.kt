/*
 * Keeps its texts and listener in fields until the dialog is created, then copies them into the
 * dialog_alert layout, so every setter has to run before the first show.
 */
package com.weldaza.app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.weldaza.app.R

/** A question with a positive and a negative button; the negative one dismisses the dialog. */
open class AlertViewDialog(context: Context, theme: Int) : Dialog(context, theme) {

    private var title: CharSequence? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var okListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert)
        findViewById<TextView>(R.id.txt_title).text = title
        val ok = findViewById<Button>(R.id.btn_ok)
        positiveText?.let { ok.text = it }
        // The positive button only calls the listener; the dialog stays open unless the listener
        // dismisses it.
        ok.setOnClickListener { okListener?.onClick(it) }
        val cancel = findViewById<Button>(R.id.btn_cancel)
        // With no negative text the cancel button is hidden.
        if (negativeText == null) {
            cancel.visibility = View.GONE
        }
        cancel.text = negativeText
        cancel.setOnClickListener { dismiss() }
    }

    /**
     * Overridden to keep the title for the layout's text view instead of setting the window title.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setPositiveBtnTxt(text: String) {
        positiveText = text
    }

    fun setNegativeBtnTxt(text: String) {
        negativeText = text
    }

    fun setOkListener(listener: View.OnClickListener) {
        okListener = listener
    }
}
