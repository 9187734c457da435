// Replaces the search dialog library's ir.mirrajabi.searchdialog.SimpleSearchDialogCompat:
// a dialog with a title, a search field and the list of the given items; typing keeps only the
// items whose title contains the text (case ignored), and a tap hands the item to the listener.
// The filter argument is taken but not used (the app passes none); titles are always matched.
package ir.mirrajabi.searchdialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable

class SimpleSearchDialogCompat<T : Searchable>(
    context: Context,
    private val title: String,
    private val searchHint: String,
    filter: Filter?,
    private val items: ArrayList<T>,
    private val searchResultListener: SearchResultListener<T>
) : AppCompatDialog(context) {

    private val shownItems = ArrayList<T>(items)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * context.resources.displayMetrics.density).toInt()

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)

        val titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 18f
        root.addView(titleView)

        val searchField = EditText(context)
        searchField.hint = searchHint
        searchField.setSingleLine()
        root.addView(searchField)

        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ArrayList(shownItems.map { it.getTitle() }))
        val listView = ListView(context)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            searchResultListener.onSelected(this, shownItems[position], position)
        }
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()?.trim() ?: ""
                shownItems.clear()
                shownItems.addAll(items.filter { it.getTitle().contains(query, ignoreCase = true) })
                adapter.clear()
                adapter.addAll(shownItems.map { it.getTitle() })
            }
        })

        setContentView(root)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
