/*
 * Spinner that reports a selection even when the chosen position is already selected, a case the
 * base spinner does not report as a change. Both setSelection overloads check whether the position
 * is unchanged before calling super. If it is, they call the listener themselves, and they log an
 * error when no listener is set.
 */
package android.gpswox.com.gpswoxclientv3.utils.custom_props

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

class SameSelectionSpinner : AppCompatSpinner {

    companion object {
        private val TAG = SameSelectionSpinner::class.java.simpleName
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun setSelection(position: Int, animate: Boolean) {
        // This runs before super because super updates selectedItemPosition. For example, picking
        // position 2 again while 2 is selected calls onItemSelected from here.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) {
            onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId) ?: Log.e(TAG, "setSelection: getOnItemSelectedListener() == null")
        }
    }

    override fun setSelection(position: Int) {
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId) ?: Log.e(TAG, "setSelection: getOnItemSelectedListener() == null")
        }
    }

}
