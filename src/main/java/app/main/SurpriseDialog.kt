/*
 * Builds the surprise list dialog. A ListView inflated from a layout gets the given adapter and
 * sits under a translated title. Tapping a row dismisses the dialog, then passes the row position
 * to the callback. The dialog is returned without being shown.
 */
package app.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import i18n.I18n
import yo.app.R

object SurpriseDialog {
    /**
     * @param callback receives the position of the tapped item
     */
    @JvmStatic
    fun createSurpriseDialog(activity: Activity, adapter: SurpriseMenuAdapter, callback: (position: Int)->Unit): AlertDialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, because the builder's setView attaches it.
        val layout = inflater.inflate(R.layout.surprise_list_layout, null)
        val listView = layout.findViewById<View>(R.id.list) as ListView
        listView.adapter = adapter
        val builder = AlertDialog.Builder(activity)
        val title = I18n.translate("Surprises")
        builder.setTitle(title)
        builder.setView(layout)
        val dialog: AlertDialog = builder.create()
        listView.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                dialog.dismiss()
                callback.invoke(position)
            }
        }
        return dialog
    }
}
