/*
 * Edits an existing checklist template or creates a new one in a full-screen dialog. With a
 * template, prepareExistingView fills in the name, the type and one input row per activity, and
 * keeps each row's id beside its field in editTextList. Without a template, the form starts empty.
 * Rows added later are paired with a null id. On save, the name must not be blank; the rows are
 * then split into keyed existing rows and new rows and passed to the view model, and the view
 * model's success signal closes the dialog.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.utils.adapters.getCorrectItemType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import org.jetbrains.anko.selector

class TemplateEditAddFragment : DialogFragment() {

    /**
     * Set through newInstance; a fragment recreated by the system (after a rotation) takes the host
     * activity's view model, and the template from its arguments.
     */
    private lateinit var viewModel : ServiceTemplatesViewModel
    /**
     * Null means a new template; when set, its id and rows lead to an update instead of a create.
     */
    private var templateData : TemplateData? = null
    /**
     * The template type number picked in the selector, counted from 1; it stays -1 until a type is
     * picked or a template is loaded.
     */
    var selectedType = -1
    /**
     * Texts of all rows at the last save, sent when a new template is created.
     */
    private val activitiesList = ArrayList<String>()

    /**
     * Each input row's field, paired with the id of the template row it shows, or with null for a
     * row added in this dialog; the order follows the rows on screen.
     */
    private val editTextList = mutableListOf<Pair<Int?,TextInputEditText>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations
        return inflater.inflate(R.layout.fragment_template_edit_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps must finish before prepareExistingView and the listeners below, because those
        // read viewModel and templateData.
        if (!::viewModel.isInitialized) viewModel = ViewModelProviders.of(requireActivity()).get(ServiceTemplatesViewModel::class.java)
        // For a new template the argument holds the JSON text null, which Gson parses back to
        // null, so the form stays empty.
        if (templateData == null) templateData = Gson().fromJson(arguments?.getString(KEY_TEMPLATE_DATA), TemplateData::class.java)
        templateData?.let {
            prepareExistingView(it)
        }
        setNavigation()
        setListeners()
        setObservers()
    }

    private fun setObservers() {
        // The observer is tied to the view's lifecycle and ends when the view is destroyed; a
        // false value does nothing.
        viewModel.observeSuccess().observe(viewLifecycleOwner, Observer {
            if (it) {
                Toast.makeText(requireActivity(),"Added",Toast.LENGTH_SHORT).show()
                viewModel.resetDialog()
                dismissAllowingStateLoss()
            }
        })
    }

    private fun setListeners() {
        requireView().findViewById<CardView>(R.id.cvBtnType).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val array = resources.getStringArray(R.array.template_type)
                val items = ArrayList(array.asList())
                requireActivity().selector(
                    this@TemplateEditAddFragment.getString(R.string.type),
                    items
                ) { _, i ->
                    // Template types are numbered from 1
                    requireView().findViewById<TextView>(R.id.tvTypeValue).text = (i+1).getCorrectItemType()
                    // Example: picking the third entry gives i = 2, so the label and selectedType
                    // both use type 3.
                    selectedType = i+1
                }
            }
        })
    }

    private fun setNavigation() {
        requireView().findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
            }
        })

        requireView().findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // fieldsIsValid returns FIELDS_VALID or the error message to show.
                val validationResult = fieldsIsValid()
                if (validationResult == FIELDS_VALID) {
                    // Existing rows are keyed by their id, as "rows[7]" for row 7; new rows go to
                    // the unkeyed list.
                    val rowsMap = mutableMapOf<String,String>()
                    val newRowsList = ArrayList<String>()
                    activitiesList.clear()
                    for ((id,editText) in editTextList){
                        // Example: rows with ids 7 and null and texts Oil and Tyres give rowsMap
                        // {rows[7]=Oil} and newRowsList [Tyres].
                        id?.let { rowsMap["rows[$it]"] = editText.text.toString() } ?: run {
                            newRowsList.add(editText.text.toString())
                        }
                        // Every row, old or new, is collected here; the list is cleared on each save.
                        activitiesList.add(editText.text.toString())
                    }

                    templateData?.let {
                        // An update sends existing rows keyed by id and new rows apart, with the
                        // loaded template's id; the name is read from the field when saving.
                        viewModel.updateTemplateData(it.id,requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text.toString(),rowsMap,newRowsList,selectedType)
                    } ?: run {
                        // A new template has no row ids, so every row text goes in activitiesList;
                        // selectedType is sent as it is, which is -1 if no type was picked.
                        viewModel.createNewTemplate(requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text.toString(),activitiesList,selectedType)
                    }
                } else {
                    // The error text goes to the view model, and the dialog stays open.
                    viewModel.setGlobalError(validationResult)
                }
            }
        })

        requireView().findViewById<Button>(R.id.btnAddView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val layout = layoutInflater.inflate(R.layout.item_input,null)
                requireView().findViewById<LinearLayout>(R.id.llActivitysContainer).addView(layout)
                layout.findViewById<TextInputEditText>(R.id.etActivity).setText("")
                // Every row shares one view id, so a row's text is not saved with the view state:
                // restored, all rows would take the last row's text.
                layout.findViewById<TextInputEditText>(R.id.etActivity).isSaveEnabled = false
                // A blank row paired with a null id, so a save sends it as a new row.
                editTextList.add(Pair(null, layout.findViewById<TextInputEditText>(R.id.etActivity)))
            }
        })
    }



    companion object {
        /**
         * Returned by fieldsIsValid when the form passes; any other value is an error message.
         */
        const val FIELDS_VALID = "OK"
        private const val KEY_TEMPLATE_DATA = "template_data"

        /**
         * Stores the template and view model in fields for direct use, and stores the template as
         * JSON in the arguments so that a recreated fragment can read it back.
         */
        fun newInstance(data : TemplateData? = null,viewModel: ServiceTemplatesViewModel) =
            TemplateEditAddFragment().apply {
                this.templateData = data
                this.viewModel = viewModel
                this.arguments = Bundle().apply { putString(KEY_TEMPLATE_DATA, Gson().toJson(data)) }
            }
    }

    /**
     * Only the name is checked; rows may be empty or blank.
     */
    private fun fieldsIsValid(): String {
        val name = requireView().findViewById<TextInputEditText>(R.id.etTemplateName).text
        return if (name.isNullOrBlank()) this.getString(R.string.nameMustBeSet)
        else FIELDS_VALID
    }

    /**
     * Must run after the view exists, since it finds the fields through requireView.
     */
    private fun prepareExistingView(data: TemplateData) {
        selectedType = data.type
        requireView().findViewById<TextInputEditText>(R.id.etTemplateName).setText(data.name)
        requireView().findViewById<TextView>(R.id.tvTypeValue).text = selectedType.getCorrectItemType()
        // Each template row gets its own input row, paired with its id so that a save can key it
        // as rows[id].
        data.templateData.forEach {
            val layout = layoutInflater.inflate(R.layout.item_input,null)
            requireView().findViewById<LinearLayout>(R.id.llActivitysContainer).addView(layout)
            layout.findViewById<TextInputEditText>(R.id.etActivity).setText(it.activity)
            layout.findViewById<TextInputEditText>(R.id.etActivity).isSaveEnabled = false
            editTextList.add(Pair(it.id, layout.findViewById<TextInputEditText>(R.id.etActivity)))
        }
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Widens the window to full screen here, in onStart, where the dialog's window exists.
            dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }
}
