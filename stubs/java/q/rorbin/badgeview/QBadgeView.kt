// Stand-in for the badgeview library's QBadgeView (not served): draws the number in a circle over
// the top end corner of the view it is bound to, which it wraps in a FrameLayout.
package q.rorbin.badgeview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class QBadgeView(context: Context) : View(context), Badge {

    private var number = 0
    private var exact = false
    private var offsetX = 0f
    private var offsetY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun setBadgeNumber(number: Int): Badge {
        this.number = number
        // As in the library, 0 hides the badge; a negative number is drawn here as its digits,
        // whereas the library's QBadgeView shows a plain dot for it.
        visibility = if (number == 0) GONE else VISIBLE
        invalidate()
        return this
    }

    override fun getBadgeNumber(): Int = number

    fun getBadgeText(): String = if (!exact && number > 99) "99+" else number.toString()

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge {
        val scale = if (isDpValue) resources.displayMetrics.density else 1f
        this.offsetX = offsetX * scale
        this.offsetY = offsetY * scale
        return this
    }

    override fun setExactMode(isExact: Boolean): Badge {
        exact = isExact
        invalidate()
        return this
    }

    override fun bindTarget(target: View): Badge {
        val parent = target.parent as ViewGroup
        if (parent.tag === this) {
            return this
        }
        (this.parent as? ViewGroup)?.removeView(this)
        val index = parent.indexOfChild(target)
        val container = FrameLayout(context).apply { tag = this@QBadgeView }
        parent.removeView(target)
        parent.addView(container, index, target.layoutParams)
        container.addView(target, FrameLayout.LayoutParams(target.layoutParams.width, target.layoutParams.height))
        val size = (18 * resources.displayMetrics.density).toInt()
        container.addView(this, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        return this
    }

    override fun hide(animate: Boolean) {
        // The animate flag is ignored here, and the badge is always hidden at once; the library's
        // QBadgeView can animate the hide.
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        val radius = width / 2f
        paint.color = Color.RED
        canvas.drawCircle(radius - offsetX / 4, radius + offsetY / 4, radius, paint)
        paint.color = Color.WHITE
        paint.textSize = radius
        canvas.drawText(getBadgeText(), radius - offsetX / 4, radius + offsetY / 4 + radius / 3, paint)
    }
}
