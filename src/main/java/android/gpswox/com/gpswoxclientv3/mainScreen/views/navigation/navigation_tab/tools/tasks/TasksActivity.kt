/*
 * Shows a scrolling list of tasks from a view model shared by this activity, with buttons to exit,
 * add a task or filter the list. onCreate wires the buttons, the observers, the scroll listener
 * and the RecyclerView, then asks for the first page. Later loads come from scrolling to the
 * bottom, the filter dialog, or returning from the add screen. Each list the view model publishes
 * replaces the adapter's contents, and each error appears as a toast.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.AlertDialog
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask.AddTaskActivity
import android.gpswox.com.gpswoxclientv3.utils.adapters.TaskAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputEditText

import kotlinx.android.synthetic.main.activity_tasks.*
import kotlinx.android.synthetic.main.dialog_filter_select.view.*

import org.jetbrains.anko.startActivityForResult

class TasksActivity : AppCompatActivity() {

    /**
     * The view model is scoped to this activity and built on first use, which is inside
     * setObservers during onCreate.
     */
    val sharedViewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(this@TasksActivity)[TasksSharedViewModel::class.java]
    }

    val adapter: TaskAdapter = TaskAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setNavigation()
        setObservers()
        setListeners()
        initView()
        sharedViewModel.getAllTasks()
    }

    /**
     * Set up listener.
     */
    private fun setListeners() {
        // Fires on every scroll change, so the loading check below is what keeps one bottom visit
        // from sending many requests.
        nsvContainer.viewTreeObserver.addOnScrollChangedListener {
            // Load more tasks once the bottom of the content is reached
            val diff = nsvContainer.getChildAt(nsvContainer.childCount - 1).bottom - (nsvContainer.height + nsvContainer.scrollY)
            if (diff == 0 && !sharedViewModel.isLoading()) {
                sharedViewModel.getAllTasks()
            }
        }
    }

    /**
     * Init RecyclerView.
     */
    private fun initView() {
        rvTasks.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvTasks.adapter = adapter
    }

    /**
     * Observe viewModel.
     */
    private fun setObservers() {
        sharedViewModel.observeErrorMessage().observe(this, Observer {
            Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
        })
        sharedViewModel.observeAllTaskList().observe(this, Observer {
            // Runs for every delivered list, including an empty one, so the loader also hides when
            // there are no tasks.
            pbLoader.visibility = View.GONE
            adapter.submitList(it)
        })
    }

    /**
     * Set up navigation
     */
    private fun setNavigation() {
        fabExit.setOnClickListener { finish() }

        fabAdd.setOnClickListener { openAddTask() }

        fabFilter.setOnClickListener { _ ->
            val dialogCustomView = LayoutInflater.from(this).inflate(R.layout.dialog_filter_select, null)

            val builder = AlertDialog.Builder(this)
            builder.setView(dialogCustomView)

            val titleEt: TextInputEditText = dialogCustomView.etFilterTitle
            val invoiceNumberEt: TextInputEditText = dialogCustomView.etFilterInvoiceNumber

            builder.setCancelable(true)
                .setPositiveButton("Filter") { _, _ ->
                    sharedViewModel.getFilteredTasks(titleEt.text.toString(), invoiceNumberEt.text.toString())
                }
                .setNegativeButton("Cancel") { dialogInterface, _ ->
                    dialogInterface.cancel()
                }

            builder.create().show()
        }
    }

    /**
     * Reload tasks after an activity result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads with empty filters after any result, whatever the request or result code,
        // including a cancelled add.
        sharedViewModel.getFilteredTasks("", "")
    }

    /**
     * Open AddTaskActivity
     */
    private fun openAddTask() {
        startActivityForResult<AddTaskActivity>(ADD_EDIT_REQUEST)
    }

    companion object {
        const val ADD_EDIT_REQUEST = 34
    }
}
