// Stand-in for the badgeview library's Badge (not served): a number badge over a view.
package q.rorbin.badgeview

import android.view.View

interface Badge {
    fun setBadgeNumber(number: Int): Badge

    fun getBadgeNumber(): Int

    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge

    fun setExactMode(isExact: Boolean): Badge

    fun bindTarget(target: View): Badge

    fun hide(animate: Boolean)
}
