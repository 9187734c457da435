/*
 * Shows one of several lists held by a shared setup view model in a full-screen dialog, picked by
 * an integer "type" argument that newInstance stores. onCreateView reads that argument and
 * attaches the adapter to the recycler. onActivityCreated then sets the title, observes the
 * matching LiveData and maps each item to one string for the adapter. It also installs the close
 * and scroll listeners. When the scroll view reaches its bottom, the next page is requested for
 * types 2 to 5; type 1 has no paging.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupSharedViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.DialogTitlesAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_dialog_detailed_setup_list_.view.*

class DetailedSetupListFragmentDialog : DialogFragment() {

    private lateinit var rootView: View
    // -1 means no type has been read yet. Any value other than 1 to 5 reaches the else branch in
    // onActivityCreated, which shows a toast and dismisses.
    private var selectedType: Int = -1
    private val rcAdapter = DialogTitlesAdapter()
    private var isArgumentsValid = false

    // Scoped to the activity, so fragments of the same activity share this instance. It is
    // resolved on first use, and activity!! throws if the fragment is detached at that point.
    private val sharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(SetupSharedViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations
        // getInt returns 0 when the bundle lacks "type", and 0 later falls to the else branch.
        // dismiss runs only when arguments is null, and inflation still proceeds after it.
        arguments?.getInt("type")?.let {
            selectedType = it
            isArgumentsValid = true
        } ?: dismiss()
        rootView = inflater.inflate(R.layout.fragment_dialog_detailed_setup_list_, container, false)
        initRc()
        return rootView
    }

    private fun initRc() {
        rootView.rcDialogRc.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rcDialogRc.adapter = rcAdapter
    }

    private fun setGlobalListeners() {
        rootView.fabCloseDialog.setOnClickListener { dismiss() }
        // Request the next page of the selected list once the scroll view reaches its bottom
        rootView.nsvDialogRoot.viewTreeObserver.addOnScrollChangedListener(object :
            ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val view =
                    rootView.nsvDialogRoot.getChildAt(rootView.nsvDialogRoot.childCount - 1)
                // Gap between the last child's bottom and the visible bottom edge. For example,
                // bottom 2000 minus (height 800 + scrollY 1200) gives 0, which triggers a load.
                val diff = view.bottom - (rootView.nsvDialogRoot.height + rootView.nsvDialogRoot.scrollY)
                // Only an exact zero counts. The isLoading flag skips requests while it is set.
                if (diff == 0 && !sharedViewModel.isLoading) {
                    when (selectedType) {
                        2 -> sharedViewModel.getNextUserDriversPage()
                        3 -> sharedViewModel.getNextEventsPage()
                        4 -> sharedViewModel.getNextGprsTemplatesPage()
                        5 -> sharedViewModel.getNextSmsTemplatesPage()
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        when (selectedType) {
            1 -> {
                setTitle(getString(R.string.objectGroups))
                // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. Each
                // emission replaces the whole adapter list.
                sharedViewModel.observeGroupsData().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    rcAdapter.submitList(it.map { it.title })
                })
            }
            2 -> {
                setTitle(getString(R.string.drivers))
                sharedViewModel.observeUserDriversData().observe(viewLifecycleOwner,
                    androidx.lifecycle.Observer {
                        rcAdapter.submitList(it.map { it.name })
                    })
            }
            3 -> {
                setTitle(getString(R.string.events))
                sharedViewModel.observeCustomEventsList().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    // Events are listed by their protocol field rather than by a title.
                    rcAdapter.submitList(it.map { it.protocol })
                })
            }
            4 -> {
                setTitle(getString(R.string.gprsTemplates))
                sharedViewModel.observeGprsTemplatesList().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    rcAdapter.submitList(it.map { it.title })
                })
            }
            5 -> {
                setTitle(getString(R.string.sms_templates))
                sharedViewModel.observeSmsTemplatesList().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                    rcAdapter.submitList(it.map { it.title })
                })
            }
            else -> {
                Toast.makeText(requireActivity(), R.string.something_wrong, Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        // Clearing the flag here lets the first scroll to the bottom request a page.
        sharedViewModel.isLoading = false
        setGlobalListeners()
    }

    private fun setTitle(title: String) {
        rootView.tvDialogTitle.text = title
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

    companion object {
        /**
         * The type is stored under the same "type" key that onCreateView reads. Values 1 to 5
         * select groups, drivers, events, GPRS templates and SMS templates.
         */
        fun newInstance(type: Int): DetailedSetupListFragmentDialog {
            return DetailedSetupListFragmentDialog().apply {
                val bundle = Bundle()
                bundle.putInt("type", type)
                arguments = bundle
            }
        }
    }
}
