/*
 * Shows notification events in a list that loads one page at a time and can be refreshed by
 * swiping down. The view, adapter, layout manager, scroll listener and swipe listener are built in
 * onCreateView; the view models and observers are attached later, in onActivityCreated. Scrolling
 * to the end, or swiping, asks the view model for page currentPage. Results come back on two
 * LiveData streams: the data stream carries errors and the last page number, and the list stream
 * carries the events and advances the page counter. Both listeners and both observers share the
 * loading flag, and the observers clear it.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels.NotificationsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.CallError
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsData
import android.gpswox.com.gpswoxclientv3.utils.adapters.NotificationsAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class NotificationsFragment : Fragment() {

    private lateinit var viewModel: NotificationsViewModel
    /**
     * The page number sent with the next request. It starts at 0, a swipe resets it to 0, and it
     * goes up by one for each new list instance that arrives. For example, once the page 0 list
     * arrives it becomes 1, so the next scroll to the end asks for page 1.
     */
    private var currentPage: Int = 0
    // The last list counted in currentPage, so a list handed again to a recreated view is not
    // counted twice.
    private var countedList: List<Event>? = null
    private var loadingNotifications: Boolean = false
    private val TAG = NotificationsFragment::class.java.simpleName
    /**
     * The upper bound for scroll requests. It stays 5 until a response carries last_page. Pages
     * are requested while currentPage <= lastPage, so with 5 the pages 0 through 5 can be
     * requested.
     */
    private var lastPage = 5
    lateinit var rootView: View
    lateinit var sharedViewModel: MainFragmentsSharedViewModel

    companion object {
        fun newInstance() = NotificationsFragment()
    }

    lateinit var notificationsAdapter: NotificationsAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The listeners set up below read viewModel only when they fire, and viewModel is assigned
        // later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.notifications_fragment, container, false)

        setRefreshListener()
        setNotificationsAdapter()
        setupNotificationsRc()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This view model is scoped to the fragment, while sharedViewModel is scoped to the
        // activity, so other fragments of the same activity get the same instance.
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        sharedViewModel =
            ViewModelProviders.of(activity!!)
                .get(MainFragmentsSharedViewModel::class.java)

        // Observers are attached here, after the view exists, because they are bound to
        // viewLifecycleOwner.
        setObservers()
    }

    private fun setupNotificationsRc() {
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rootView.findViewById<RecyclerView>(R.id.rcNotifications).layoutManager = linearLayoutManager

        setupRcPagination()
    }

    private fun setupRcPagination() {
        rootView.findViewById<RecyclerView>(R.id.rcNotifications)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Only downward scrolls can trigger a request.
                    if (dy > 0) {
                        //check that the scroll is bigger than 0

                        val visibleItemCount = linearLayoutManager.childCount
                        val totalItemCount = linearLayoutManager.itemCount
                        val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

                        // The loading flag blocks repeat requests while the list is scrolled past
                        // its end. It is cleared by the list observer, or by the data observer
                        // when a request ends in an error or a failure.
                        if (!loadingNotifications) {

                            // This is true when the last item is on screen. For example, with 10
                            // children shown, the first visible at position 40 and 50 items in
                            // all, 10 + 40 >= 50 holds, so a request is made.
                            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                                if (currentPage <= lastPage) {
                                    enableLoading()

                                    //request next page

                                    viewModel.fetchNotifications(
                                        currentPage
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }

    private fun enableLoading() {
        loadingNotifications = true
        // This needs the fragment's view to exist, because view!! throws when it is null.
        view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
    }

    private fun disableLoading() {
        loadingNotifications = false
        view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
    }

    private fun setRefreshListener() {
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer)
            .setOnRefreshListener {
                //this method gets called when user swipe down

                enableLoading()
                // Only the page counter is reset. countedList is kept, so the page 0 list counts
                // again only if it arrives as a new instance.
                currentPage = 0
                viewModel.fetchNotifications(
                    currentPage
                )
            }
    }

    private fun setNotificationsAdapter() {
        // A tapped event is passed to the activity-scoped view model, not handled here.
        notificationsAdapter = NotificationsAdapter { event ->
            run {
                sharedViewModel.setNotificationClick(event)

            }
        }

        rootView.findViewById<RecyclerView>(R.id.rcNotifications).adapter = notificationsAdapter
    }

    private fun setObservers() {

        // Observed with viewLifecycleOwner, so a view recreated from the back stack gets one
        // observer each, not one more per creation.
        viewModel.getNotificationsData().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // The swipe spinner is stopped whenever any result arrives, whether it holds an
            // error or is null after a failure.
            view!!.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer).isRefreshing =
                false
            if (it != null) {

                // A null errorBody means success: the no-data text is hidden and the page bound is
                // updated. Loading stays on here until the list observer runs.
                if (it.errorBody == null) {
                    view!!.findViewById<TextView>(R.id.tvNoData).setGone()

                    setLastPage(it.notificationsData)

                } else {
                    // No list follows an error, so loading ends here.
                    disableLoading()
                    handleError(it.errorBody)
                }

            } else {
                disableLoading()
                view!!.findViewById<TextView>(R.id.tvNoData).setVisible()
            }
        })

        viewModel.getNotificationsList().observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            Log.e(TAG, "Event List observer called, list size ->: ${it?.size}")
            Log.e(TAG, "Event List observer called, list pointer in memory ->: $it")

            // The no-data text is hidden first, and the branches below show it again for an empty
            // or null list.
            view!!.findViewById<TextView>(R.id.tvNoData).setGone()


            if (it != null) {

                if (it.size > 0) {
                    view!!.findViewById<TextView>(R.id.tvNoData).setGone()

                    view!!.findViewById<RecyclerView>(R.id.rcNotifications).setVisible()

                    notificationsAdapter.submitList(it)

                    // This compares by identity, not by content. If the same list instance is
                    // delivered again, for example to a view recreated from the back stack,
                    // currentPage does not move, while a new instance with the same items still
                    // adds one.
                    if (it !== countedList) currentPage++
                    countedList = it


                } else {
                    view!!.findViewById<TextView>(R.id.tvNoData).setVisible()

                    view!!.findViewById<RecyclerView>(R.id.rcNotifications).setGone()

                }
            } else {
                view!!.findViewById<TextView>(R.id.tvNoData).setVisible()

            }

            // Loading is cleared after every list delivery, whether the list is full, empty or
            // null.
            disableLoading()
        })
    }


    /**
     * A toast is shown only when both status and message are present; otherwise nothing is shown.
     * Status -98 shows the errorHappened string, -99 shows the check_network_connection string,
     * and any other status shows the message from the response.
     */
    private fun handleError(errorBody: CallError?) {
        val errorCode = errorBody?.status

        val errorMessage = errorBody?.message

        if (errorCode != null && errorMessage != null) {

            if (errorCode == -98) {

                Toast.makeText(
                    requireActivity(),
                    R.string.errorHappened,
                    Toast.LENGTH_SHORT
                ).show()

            } else if (errorCode == -99) {

                Toast.makeText(
                    requireActivity(),
                    R.string.check_network_connection,
                    Toast.LENGTH_SHORT
                ).show()

            } else {

                Toast.makeText(
                    requireActivity(),
                    errorMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    private fun setLastPage(notificationsData: NotificationsData?) {
        // lastPage is overwritten only when the response has a non-null last_page; otherwise the
        // previous bound is kept.
        notificationsData?.last_page?.let {
            lastPage = it
        }
    }

}
