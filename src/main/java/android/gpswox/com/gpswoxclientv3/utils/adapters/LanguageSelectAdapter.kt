/*
 * Fills a ListView-style list of languages, with a radio button showing each language's full name
 * and its checked state and a flag image beside it. Rows are reused through a holder kept in the
 * view's tag. `updateSelection` swaps the whole list and asks the list to redraw.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton

class LanguageSelectAdapter(private val layoutInflater: LayoutInflater, private var languagesList: List<AppLanguage>) : BaseAdapter() {

    inner class ViewHolder(itemView: View) {
        val rbLanguage: RadioButton = itemView.findViewById(R.id.rbLanguage)
        val ivFlag: ImageView = itemView.findViewById(R.id.ivFlag)
    }

    override fun getCount(): Int {
        return languagesList.size
    }

    override fun getItem(position: Int): Any {
        // Returns the position, not the `AppLanguage`, so callers get an Int back.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView
        val holder: ViewHolder
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_language, parent, false)
        }
        // The tag is set only here, so a reused row gets its holder back and a new row gets a new
        // one.
        holder = (view!!.tag as? ViewHolder) ?: ViewHolder(view)
        view.tag = holder

        val currentLanguage = languagesList[position]
        holder.rbLanguage.text = currentLanguage.languageFullName
        // Set on every bind because a reused row keeps its previous checked state.
        holder.rbLanguage.isChecked = currentLanguage.isSelected
        holder.ivFlag.setImageResource(currentLanguage.languageImage)

        return view
    }

    fun updateSelection(newList: List<AppLanguage>) {
        languagesList = newList
        notifyDataSetChanged()
    }

}
