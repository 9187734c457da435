/*
 * ListView for use inside a bottom sheet. It takes every touch and, while scrolled away from its
 * top, asks its parent not to intercept, so a drag scrolls the list instead of the sheet.
 */
package android.gpswox.com.gpswoxclientv3.utils.custom_props

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView(context: Context, attrs: AttributeSet) :
    ListView(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (canScrollVertically(this))
            parent.requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(ev)
    }

    private fun canScrollVertically(view: AbsListView?): Boolean {
        return view?.run {
            if (childCount > 0) {
                // For example, first visible position 3, or position 0 with its first row above
                // offset 0, counts as off the top.
                val isOnTop = firstVisiblePosition != 0 || getChildAt(0).top != 0
                val scrolledEnd = isOnTop && lastVisiblePosition == childCount
                isOnTop || scrolledEnd
            } else false
        } ?: false
    }
}
