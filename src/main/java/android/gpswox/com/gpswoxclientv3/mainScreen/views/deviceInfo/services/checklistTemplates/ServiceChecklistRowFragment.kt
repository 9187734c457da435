/*
 * Shows one checklist's rows in a full-screen dialog, where the user marks rows done, attaches
 * camera photos and signs once every row is complete. onViewCreated restores the data, builds the
 * adapter and publishes the rows into checklistRowDataAsLiveData. onActivityCreated then registers
 * the observers. That LiveData is the displayed state: its observer sorts the rows and toggles the
 * signature area. Events from the shared view model (uploaded row, row updated after delete,
 * signing finished) either replace rows in it or close the dialog. initAndSubmit must run before
 * the observers, because they call adapter.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.app.Activity
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Data
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Row
import android.gpswox.com.gpswoxclientv3.utils.adapters.ServiceChecklistRowsAdapter
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import java.io.ByteArrayOutputStream

/**
 * Full-screen dialog listing one checklist's rows, with photo upload and signing. viewModel and
 * checklistRowData are set through newInstance; a dialog recreated by the system (after a rotation)
 * takes the host activity's view model and the data kept in its arguments.
 */
class ServiceChecklistRowFragment: DialogFragment() {

    /**
     * Data handed over by newInstance or rebuilt from the arguments JSON; updateAfterSelect and
     * the delete observer build their results from this object rather than from the live value.
     */
    private var checklistRowData: Data? = null
    private lateinit var viewModel: ServicesAddEditViewModel

    /**
     * Current displayed checklist; every value set here goes through the observer in setObservers.
     */
    private var checklistRowDataAsLiveData: MutableLiveData<Data> = MutableLiveData()
    private lateinit var adapter: ServiceChecklistRowsAdapter


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets the open and close animation on the dialog's window before the layout is inflated.
        dialog?.window?.apply {
            attributes?.windowAnimations = R.style.DialogAnimations
        }
        return inflater.inflate(R.layout.fragment_service_checklist_row, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a recreated dialog reaches this fallback, since newInstance sets the field
        // directly; the activity-scoped instance is the one the host shares.
        if (!::viewModel.isInitialized) viewModel = ViewModelProviders.of(requireActivity()).get(ServicesAddEditViewModel::class.java)
        // Gson returns null for a null or "null" string, so a missing checklist ends in the
        // no-data branch below.
        if (checklistRowData == null) checklistRowData = Gson().fromJson(arguments?.getString(KEY_CHECKLIST_DATA), Data::class.java)
        initAndSubmit()

        if (checklistRowData != null) {
            // An empty row list leaves the LiveData unset, so the observer never runs and the
            // signature area keeps its layout default.
            if (checklistRowData?.rows?.size!! > 0) {
                checklistRowDataAsLiveData.value = checklistRowData
            } else {
                val tvNoData = requireView().findViewById<TextView>(R.id.tvNoData)
                tvNoData.setVisible()
            }
        } else {
            val tvNoData = requireView().findViewById<TextView>(R.id.tvNoData)
            tvNoData.setVisible()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // LiveData hands its latest value to an observer once the lifecycle is started, so the
        // value set in onViewCreated is still rendered.
        setObservers()
    }

    private fun setObservers() {
        checklistRowDataAsLiveData.observe(this, Observer { data ->
            checkForSignature(data.signature, data)
            // Rows are ordered by activity, highest first; the sort is stable, so rows with equal
            // activity keep their list order.
            adapter.submitList(data.rows.toMutableList().sortedByDescending { it.activity })
        })

        // Every row with the new row's id is dropped and the uploaded row is appended. Resetting
        // uploadedRow to null stops a later observer of the shared view model from applying it
        // again, and the null check ignores that reset.
        viewModel.uploadedRow.observe(this, Observer { newRow ->
            if (newRow != null) {
                checklistRowDataAsLiveData.value?.let { checklist ->
                    val newRowsList = mutableListOf<Row>()
                    newRowsList.addAll(checklist.rows)
                    checklist.rows.forEach { row ->
                        if (newRow.id == row.id)
                            newRowsList.remove(row)
                    }
                    viewModel.updateAllChecklist.value = 1
                    checklistRowDataAsLiveData.value = checklist.copy(rows = (newRowsList + newRow).toMutableList())
                    viewModel.uploadedRow.value = null
                }
            }
        })

        viewModel.closeAfterSigne.observe(this, Observer { close ->
            if (close != null && close) {
                // Cleared before dismissing because the view model outlives this dialog, and
                // LiveData would replay true to the next dialog's observer, closing it at once.
                viewModel.closeAfterSigne.value = null
                // Signals the parent through the shared view model to reload the checklist.
                viewModel.rowDialogDismissed.value = 1
                dismissAllowingStateLoss()
            }
        })

        // Works on checklistRowData rather than the live value, then closes the dialog and signals
        // the parent.
        viewModel.updatedRowAfterDelete.observe(this, Observer { row ->
            if (row != null) {
                viewModel.updatedRowAfterDelete.value = null
                checklistRowData?.rows?.toMutableList()?.let { rows ->
                    var oldRow: Row? = null
                    // return@forEach ends only the current iteration, so every row is scanned and
                    // oldRow ends up as the last row with a matching id.
                    rows.forEach {
                        if (it.id == row.id) {
                            oldRow = it
                            return@forEach
                        }
                    }
                    oldRow?.let { rows.remove(it) }
                    rows.add(row)
                    adapter.submitList(rows.sortedByDescending { it.activity })
                    viewModel.rowDialogDismissed.value = 1
                    dismissAllowingStateLoss()
                }
            }
            // Runs for every value, including the null written by the reset above.
            viewModel.fetchTemplatesList()
        })
    }

    /**
     * With no signature, rows are walked in order: the first incomplete row hides the signature
     * area and returns, and reaching a completed last row shows it. For example, done/open/done
     * hides it at index 1, and done/done/done shows it at index 2. An existing signature always
     * shows the area, filled with its text.
     */
    private fun checkForSignature(signature: Any?, data: Data) {
        if (signature == null) {
            data.rows.forEachIndexed { index, row ->
                if (index == (data.rows.size - 1) && row.completed) {
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.signatureContainer)
                    layout.setVisible()
                    return@forEachIndexed
                } else if (!row.completed) {
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.signatureContainer)
                    layout.setGone()
                    return
                }
            }
        } else {
            val layout = requireView().findViewById<ConstraintLayout>(R.id.signatureContainer)
            layout.setVisible()
            val etSignature = requireView().findViewById<TextInputEditText>(R.id.etSignature)
            etSignature.setText(data.signature.toString())
        }
    }

    private fun initAndSubmit() {
        val fabClose = requireView().findViewById<FloatingActionButton>(R.id.fabClose)
        fabClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // The four callbacks, in order: toggle a row's completion, capture a photo for a row,
        // report an adapter error, open the row's image viewer.
        adapter = ServiceChecklistRowsAdapter(
            { row: Row ->
                viewModel.sendRowCompletedStatus(row)
                // Moves the changed row in the displayed list and re-evaluates the signature area.
                updateAfterSelect(row)
            },
            { row: Row ->
                ImagePicker.with(this)
                    .crop(1f, 1f)
                    .compress(1024)            //Final image size will be less than 1 MB(Optional)
                    .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                    .cameraOnly()
                    .start { resultCode, intent ->
                        when (resultCode) {
                            // The photo comes back as a content URI; it is decoded to a bitmap,
                            // encoded as PNG Base64 and sent with the row.
                            Activity.RESULT_OK -> {
                                val fileUri = intent?.data
                                val bitmap: Bitmap =
                                    MediaStore.Images.Media.getBitmap(context?.contentResolver, fileUri)
                                val image = encodeToBase64(bitmap)
                                // The prefix declares PNG because encodeToBase64 always compresses
                                // as PNG.
                                viewModel.uploadImage(row, "data:image/png;base64,$image")
                                Toast.makeText(requireActivity(), "Uploading...", Toast.LENGTH_SHORT).show()
                            }
                            ImagePicker.RESULT_ERROR -> {
                                Toast.makeText(requireActivity(), ImagePicker.getError(intent), Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                Toast.makeText(requireActivity(), "Task Cancelled", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
            },
            {
                viewModel.setGlobalError(it)
            },
            { row: Row ->
                fragmentManager?.let {
                    // fragmentManager is null once the fragment is detached, and then no viewer
                    // opens.
                    RowImagesFragment.newInstance(viewModel, row).show(it, "rowImage")
                }
            }
        )

        val btnSignChecklist = requireView().findViewById<Button>(R.id.btnSign)
        btnSignChecklist.setOnClickListener {
            checklistRowDataAsLiveData.value?.let {
                val etSignature = requireView().findViewById<TextInputEditText>(R.id.etSignature)

                val signature = etSignature.text.toString()
                // Empty or whitespace-only input is rejected with a global error instead of being
                // sent.
                if (!signature.isBlank()) {
                    viewModel.signeChecklistRow(it.id, signature)
                    Toast.makeText(requireActivity(), "Uploading...", Toast.LENGTH_SHORT).show()
                    // The dialog closes, and the parent reloads, once the server has the signature
                    // (closeAfterSigne observer).
                } else {
                    viewModel.setGlobalError("Signe is incorect!")
                }
            }
        }

        val rv = requireView().findViewById<RecyclerView>(R.id.rvChecklistRows)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; Base64.DEFAULT wraps the
     * output with line breaks.
     */
    fun encodeToBase64(image: Bitmap): String {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * Removes the matching row from the live list in place and appends it at the end. For example,
     * rows A, B, C with B changed become A, C, B before the observer re-sorts them. The copy is
     * built from checklistRowData with the new rows. setValue calls the observer synchronously, so
     * the walk below runs after checkForSignature and its visibility is the one left on screen. An
     * id that isn't found changes nothing.
     */
    private fun updateAfterSelect(changedRow: Row) {
        val selectedRow = checklistRowDataAsLiveData.value?.rows?.firstOrNull { row -> row.id == changedRow.id  }
        val rows = checklistRowDataAsLiveData.value
        if (selectedRow != null) {
            rows?.rows?.remove(selectedRow)
            val newList = rows?.rows.orEmpty() + selectedRow
            val updateData = checklistRowData?.copy(rows = newList.toMutableList())
            checklistRowDataAsLiveData.value = updateData
            updateData?.rows?.forEachIndexed { index, row ->
                if (index == (updateData.rows.size - 1) && row.completed) {
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.signatureContainer)
                    layout.setVisible()
                    return@forEachIndexed
                } else if (!row.completed) {
                    val layout = requireView().findViewById<ConstraintLayout>(R.id.signatureContainer)
                    layout.setGone()
                    return
                }
            }
        }
    }

    /**
     * Stretches the dialog window to the full screen each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

    companion object {
        private const val KEY_CHECKLIST_DATA = "checklist_data"

        /**
         * The view model cannot go into a Bundle, so only the data is stored as JSON for
         * recreation; the fields set directly skip that parse on first creation.
         */
        fun newInstance(viewModel: ServicesAddEditViewModel, checklistRowData: Data? = null): ServiceChecklistRowFragment {
            val frag = ServiceChecklistRowFragment()
            frag.checklistRowData = checklistRowData
            frag.viewModel = viewModel
            frag.arguments = Bundle().apply { putString(KEY_CHECKLIST_DATA, Gson().toJson(checklistRowData)) }
            return frag
        }
    }
}
