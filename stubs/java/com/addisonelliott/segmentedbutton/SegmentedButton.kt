// Stand-in for the segmentedbutton library's SegmentedButton (not served): one button of a
// SegmentedButtonGroup, showing a text.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class SegmentedButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
