/*
 * Base fragment that shows a CustomProgressDialog through the fragment manager and cancels it
 * later, so showSmallProgressBar is expected before cancelSmallProgressBar.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.gpswox.com.gpswoxclientv3.utils.custom_props.CustomProgressDialog
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    internal var mProgressBar: CustomProgressDialog? = null
    private val TAG = BaseActivity::class.java.simpleName

    protected fun showSmallProgressBar() {
        mProgressBar = CustomProgressDialog()
        // Without a fragment manager the dialog is built but never shown, yet cancel still reaches
        // it.
        fragmentManager?.let { mProgressBar!!.show(it, TAG) }
    }

    protected fun cancelSmallProgressBar() {
        if (mProgressBar != null)
            mProgressBar!!.cancel()
    }
}
