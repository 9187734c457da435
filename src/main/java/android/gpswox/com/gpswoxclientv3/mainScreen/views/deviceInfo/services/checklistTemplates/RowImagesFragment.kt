/*
 * Shows a row's photos and keeps a local copy of the row in step with deletions. Delete taps go to
 * viewModel.deletePhoto. The deletion comes back through viewModel.deletedImage, which this
 * fragment consumes, removes from its copy and redraws. The changed flag records that the copy
 * differs, so onDismiss hands it back once.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.content.DialogInterface
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Row
import android.gpswox.com.gpswoxclientv3.utils.adapters.PhotoWithDeleteAdapter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_row_images.view.*

/**
 * Full-screen dialog with the photos of one checklist row. A long press opens a photo, delete
 * removes it; once closed after a delete, the changed row is handed back through
 * viewModel.updateRowsList. viewModel and row are set only through newInstance.
 */
class RowImagesFragment : DialogFragment() {

    // Set only by newInstance, before the fragment is shown; onViewCreated reads both at once.
    private lateinit var viewModel: ServicesAddEditViewModel
    // Replaced with a copy on each delete, never changed in place; onDismiss returns this copy.
    private lateinit var row: Row
    // True once a photo has left row since the last hand-back; onDismiss resets it so a second
    // dismissal sends nothing.
    private var changed = false
    private lateinit var adapter: PhotoWithDeleteAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations
        return inflater.inflate(R.layout.fragment_row_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.fabClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The first handler asks the view model to delete the photo; the second opens image.url
        // with ACTION_VIEW in whatever app handles it.
        adapter = PhotoWithDeleteAdapter({ image ->
            viewModel.deletePhoto(image)
        }, { image ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(image.url)))
        })
        val rv = view.rvImages
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        showImages()

        // The value is set back to null at once, so a deletion is applied only once, even if the
        // observer attaches again. That null write reaches this observer too and is skipped by the
        // null check.
        viewModel.deletedImage.observe(viewLifecycleOwner, Observer { deleted ->
            if (deleted != null) {
                viewModel.deletedImage.value = null
                // Only images of this row are removed: with ids 4 and 7, deleting 7 leaves [4] and
                // sets changed; a deletion from another row changes nothing.
                if (row.image.any { it.id == deleted.id }) {
                    row = row.copy(image = row.image.filter { it.id != deleted.id }.toMutableList())
                    changed = true
                    showImages()
                }
            }
        })
    }

    private fun showImages() {
        val tvNoData = requireView().tvNoData
        if (row.image.isEmpty()) tvNoData.setVisible() else tvNoData.setGone()
        // toList gives the adapter its own list, separate from row.image.
        adapter.submitList(row.image.toList())
    }

    // Runs on every dismissal, from fabClose or otherwise; the row goes back only if a delete
    // changed it.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (changed) {
            changed = false
            viewModel.updateRowsList(row)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

    companion object {
        /**
         * The only place viewModel and row are set; both must be given before the fragment is
         * shown.
         */
        fun newInstance(viewModel: ServicesAddEditViewModel, row: Row): RowImagesFragment {
            val frag = RowImagesFragment()
            frag.viewModel = viewModel
            frag.row = row
            return frag
        }
    }
}
