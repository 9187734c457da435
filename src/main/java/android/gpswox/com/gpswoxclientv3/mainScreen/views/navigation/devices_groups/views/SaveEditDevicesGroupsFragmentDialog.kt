/*
 * Full-screen dialog for creating a new device group or editing an existing one, chosen by the
 * mode string in its arguments. The group's title, id and devices come from the activity-scoped
 * shared view model. The devices go into this dialog's own view model, which pages them into the
 * list, and into a local copy used for search. onCreateView validates the mode, onActivityCreated
 * binds both view models and their observers, onStart wires the list and the save button, and
 * onResume re-submits the pages already loaded. Saving runs through the local view model; when it
 * reports that a device refetch is needed, the shared devices are refetched and the dialog closes.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.SaveEditDevicesGroupsFragmentDialogViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.adapters.GroupDevicesSelectAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.DialogsHelper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

class SaveEditDevicesGroupsFragmentDialog : DialogFragment() {
    private lateinit var rootView: View
    private lateinit var viewModel: SaveEditDevicesGroupsFragmentDialogViewModel
    private lateinit var viewModelShared: MainFragmentsSharedViewModel
    private lateinit var adapter: GroupDevicesSelectAdapter
    /**
     * Full copy of the incoming devices, used only for searching; each emission of the shared
     * group data appends to it.
     */
    private val allDevicesList = mutableListOf<Device>()

    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    /**
     * Holds TYPE_CREATE_NEW or TYPE_EDIT_EXISTING once checkArguments accepts the bundle, and is
     * passed unchanged to saveGroup.
     */
    private var selectedTag = ""
    /**
     * Guard against repeated page requests: set when a scroll reaches the bottom and cleared when
     * paginatedList emits, so scroll events between those points request nothing.
     */
    private var loadingNext = false

    companion object {
        const val TAG = "save_edit_devices_groups"
        const val TYPE_CREATE_NEW = "devices_groups_create_new"
        const val TYPE_EDIT_EXISTING = "devices_groups_edit_existing"

        /**
         * The mode is stored under the TAG key, which is the same key checkArguments reads back.
         */
        fun newInstance(showingType: String): SaveEditDevicesGroupsFragmentDialog {
            val fragment = SaveEditDevicesGroupsFragmentDialog()
            val args = Bundle()
            args.putString(TAG, showingType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
        rootView =
            inflater.inflate(
                R.layout.save_edit_devices_groups_fragment_dialog_fragment, container, false
            )

        // Closes the dialog without saving anything.
        rootView.findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            dismiss()
        }

        // An empty or unrecognised mode dismisses the dialog, but the inflated view is still
        // returned.
        checkArguments(arguments)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Sizing is applied here because the dialog window exists by onStart; MATCH_PARENT on both
        // axes makes it fill the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Creates the adapter, which onResume uses right after this.
        prepareRecyclerView()
        setOnSaveClick()
    }

    override fun onResume() {
        super.onResume()
        // Restores the pages loaded so far into the adapter; adapter must already exist, which
        // onStart ensures because it runs first.
        adapter.submitList(viewModel.paginatedList.value)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this dialog, so the pagination state lives only as long as the dialog.
        viewModel =
            ViewModelProviders.of(this).get(SaveEditDevicesGroupsFragmentDialogViewModel::class.java)

        // Scoped to the activity so it can share the group data with other screens; the !! throws
        // if the fragment has no activity.
        viewModelShared = activity?.let { act ->
            ViewModelProviders.of(act).get(MainFragmentsSharedViewModel::class.java)
        }!!

        setObservers()
    }

    private fun checkArguments(arguments: Bundle?) {
        // An empty bundle is treated the same as a missing one.
        if (arguments != null && !arguments.isEmpty) {
            val type = arguments.getString(TAG)
            when (type) {
                TYPE_CREATE_NEW -> {
                    selectedTag = TYPE_CREATE_NEW
                    Log.e("SaveEditDialog", "TYPE_CREATE_NEW")
                }
                TYPE_EDIT_EXISTING -> {
                    selectedTag = TYPE_EDIT_EXISTING
                    Log.e("SaveEditDialog", "TYPE_EDIT_EXISTING")
                }
                else -> {
                    dismiss()
                    Log.e("SaveEditDialog", "Bundle check error, Bundle error")
                }
            }
        } else {
            Log.e("SaveEditDialog", "Bundle check error, Bundle was null")
            dismiss()
        }
    }

    private fun prepareRecyclerView() {
        prepareSearch()
        // Items are still shown selectable; selection is read later from viewModel.lastSavedList
        // rather than through this callback.
        adapter =
            GroupDevicesSelectAdapter() {
                //The listener is not needed here
            }
        // Turning off the RecyclerView's own nested scrolling lets the outer NestedScrollView do
        // all the scrolling, so that view's scroll position is what drives pagination.
        rootView.findViewById<RecyclerView>(R.id.rcGDevicesInGroup).setNestedScrollingEnabled(false)
        rootView.findViewById<RecyclerView>(R.id.rcGDevicesInGroup)
            .layoutManager = linearLayoutManager
        rootView.findViewById<RecyclerView>(R.id.rcGDevicesInGroup).adapter = adapter

        rootView.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).viewTreeObserver.apply {

            addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    val view: View = rootView.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup)
                        .getChildAt(rootView.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).childCount - 1)
                    // diff is the distance left below the visible area. For example, a last child
                    // ending at 2000 with a view height of 800 and scrollY 1200 gives 2000 - (800
                    // + 1200) = 0, meaning the end has been reached.
                    val diff: Int = view.bottom - (rootView.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).height + rootView.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).scrollY)

                    // Only an exact zero triggers loading; loadingNext blocks further requests
                    // until the next page arrives.
                    if (diff == 0 && !loadingNext) {
                        loadingNext = true
                        viewModel.paginateList()
                        Log.e("prepareRecyclerView", "load more data START")
                    }
                }
            })
        }

    }

    private fun prepareSearch() {
        rootView.findViewById<EditText>(R.id.etSearchGroupDevices).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Filters the list again on every change to the text, including deletions.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                makeListSearch(s)
            }
        })
    }

    private fun isTitleGood(title: String): Boolean {
        // At least two characters pass: "a" fails and "ab" passes.
        return title.length >= 2
    }

    private fun makeListSearch(s: CharSequence?) {
        // A non-empty query searches all received devices, not only the loaded pages, by
        // case-insensitive substring, so "VAN" matches "Delivery van". An empty query puts the
        // paginated list back.
        if (s != null && s.length > 0) {
            val list =
                allDevicesList.filter { device -> device.name!!.toLowerCase().contains(s.toString().toLowerCase()) }
            adapter.submitList(list)
        } else {
            val list = viewModel.paginatedList.value
            adapter.submitList(list)
        }
    }

    private fun setupGroupNameText(title: String?) {
        rootView.findViewById<TextInputEditText>(R.id.tiEtGroupName).setText(title)
    }

    private fun setObservers() {
        //get devices all devices list
        viewModelShared.getDevicesCallResultForSaveEdit().observe(viewLifecycleOwner, Observer {
            setupGroupNameText(it.title)
            viewModel.groupId = it.id
            // The view model builds its pages from this list.
            viewModel.setIncomingDevicesList(it.items)
            allDevicesList.addAll(it.items)
            Log.e("SaveEditDialog", "devices tilte ${it.title} and all size ${it.items.size}")
        })


        //set devices on save
        viewModel.apply {

            devicesRecallNeeded.observe(this@SaveEditDevicesGroupsFragmentDialog, Observer {
                if (it == true) {
                    Toast.makeText(
                        requireActivity(),
                        "Task completed successfully",
                        Toast.LENGTH_SHORT
                    ).show()
                    //call for recall
                    viewModelShared.fetchDevices()
                    // Resets the flag before dismissing so the observer ignores the flag once it
                    // is false.
                    viewModel.setDevicesRecallStatus(false)//set it  false to stop recalls and updates
                    this@SaveEditDevicesGroupsFragmentDialog.dismiss()
                }
            })

            //observe paginated list
            paginatedList.observe(this@SaveEditDevicesGroupsFragmentDialog, Observer {
                // A new page has arrived, so scrolling may request the next one again.
                adapter.submitList(it)
                loadingNext = false
            })

            //observe errors
            getErrorMessageObserver().observe(this@SaveEditDevicesGroupsFragmentDialog, Observer {
                notifyUserAboutProblem(it)
            })
        }
    }

    private fun notifyUserAboutProblem(error: String?) {
        if (error != null) {
            var errorMessage = error
            // Known error codes are turned into readable messages; any other string is shown as it
            // is.
            when (error) {
                "response_error_no_message" -> {
                    errorMessage =
                        "Error while getting data from server, please check again later ERROR BODY NULL 0 "
                }
                "response_null" -> {
                    errorMessage =
                        "Error while getting data from server, please check again later RESPONSE NULL"
                }
                "status_zero" -> {
                    errorMessage =
                        "Error while getting data from server, please check again later STATUS 0 "
                }
                "response_just_error" -> {
                    errorMessage =
                        "Error while getting data from server, please check again later STATUS_ERROR"
                }
            }
            // Every error is reported with code 500, which notifyUser routes to the in-view
            // notice.
            notifyUser(500, errorMessage)
            // Clearing the error to null makes the null check above skip it, so the same message
            // is not shown again.
            this.viewModel.notifyViewAboutError(null)
        }
    }

    private fun notifyUser(typeCode: Int, message: String) {
        // Codes 200 and 500 show an in-view notice on the root coordinator layout with that code;
        // any other code falls back to a short Toast.
        when (typeCode) {
            200 -> DialogsHelper.notifyUserInView(
                context,
                200,
                rootView.findViewById<CoordinatorLayout>(R.id.clParrent),
                message
            )
            500 -> DialogsHelper.notifyUserInView(
                context,
                500,
                rootView.findViewById<CoordinatorLayout>(R.id.clParrent),
                message
            )
            else -> Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setOnSaveClick() {
        rootView.findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener {
            // Selection is checked first, then the title; each failure shows its own notice and
            // nothing is saved.
            if (checkIfSomethingSelected()) {

                if (isTitleGood(rootView.findViewById<TextInputEditText>(R.id.tiEtGroupName).text.toString())) {
                    // The title must be on the view model before saveGroup runs, since only the
                    // mode is passed to the call.
                    viewModel.groupTitle = rootView.findViewById<TextInputEditText>(R.id.tiEtGroupName).text.toString()
                    viewModel.saveGroup(selectedTag)
                } else {
                    DialogsHelper.notifyUserInView(
                        context,
                        500,
                        rootView.findViewById<CoordinatorLayout>(R.id.clParrent),
                        "Title must be more that 2 symbols!"
                    )

                }
            } else {
                DialogsHelper.notifyUserInView(
                    context,
                    500,
                    rootView.findViewById<CoordinatorLayout>(R.id.clParrent),
                    "No device is selected!"
                )
            }

        }
    }

    private fun checkIfSomethingSelected(): Boolean {
        // True when at least one item in the view model's last saved list is marked selected; an
        // empty list gives false.
        return viewModel.lastSavedList.any { s -> s.selected }
    }

    /**
     * Returns the same full-screen style that onCreateView sets, so the dialog takes that theme.
     */
    override fun getTheme() = R.style.FullScreenDialogStyle

}
