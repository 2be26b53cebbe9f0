/*
 * Builds each row of the overflow popup in code from a list of OverflowMenuItem, making a fresh
 * view on every call. Separators (kind 1) become a thin line that the list treats as disabled.
 * Other rows hold an optional icon or emoji, then a column with the label and an optional
 * subtitle, with colours and bold taken from the item.
 */
package app.main

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import yo.activity.MainActivity

/**
 * Rows of the overflow popup, built in code: an icon (or emoji), the label and an optional
 * subtitle. Separators are thin lines that cannot be tapped.
 */
class OverflowMenuAdapter(private val activity: MainActivity, private val items: ArrayList<OverflowMenuItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Row ids come from item.id, so every separator shares id 0.
     */
    override fun getItemId(position: Int): Long = items[position].id.toLong()

    /**
     * False makes the list ask isEnabled for each row, so taps on separators are ignored.
     */
    override fun areAllItemsEnabled(): Boolean = false

    override fun isEnabled(position: Int): Boolean = items[position].kind != 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val density = activity.resources.displayMetrics.density
        if (item.kind == 1) {
            val line = View(activity)
            // The line height is the density truncated to whole pixels, but at least 1: density
            // 2.75 gives 2 px, and 0.75 gives 0, raised to 1 px.
            line.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, density.toInt()))
            line.setBackgroundColor(0x1F000000)
            return line
        }
        // 12 dp of padding, e.g. 24 px at density 2, with double that (48 px) on the end side.
        val pad = (12 * density).toInt()
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(pad, pad, pad * 2, pad)
        item.backgroundColor?.let { row.setBackgroundColor(it) }

        val iconSize = (24 * density).toInt()
        val emoji = item.emoji
        // An icon resource wins over the emoji, and -1 means no icon. With neither, the row starts
        // with the text column.
        if (item.iconResId != -1) {
            val icon = ImageView(activity)
            icon.setImageResource(item.iconResId)
            row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        } else if (emoji != null) {
            val icon = TextView(activity)
            icon.text = emoji
            icon.gravity = Gravity.CENTER
            row.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
        }

        val texts = LinearLayout(activity)
        texts.orientation = LinearLayout.VERTICAL
        texts.setPadding(pad, 0, 0, 0)
        val label = TextView(activity)
        label.text = item.label
        // An item's textColor sets both label and subtitle. Without one the label is black and the
        // subtitle gray.
        label.setTextColor(item.textColor ?: Color.BLACK)
        // Highlighted items and promoted items (kind 2) get a bold label.
        if (item.highlighted || item.kind == 2) label.setTypeface(label.typeface, Typeface.BOLD)
        texts.addView(label)
        val subtitle = item.subtitle
        if (subtitle != null) {
            val sub = TextView(activity)
            sub.text = subtitle
            sub.setTextColor(item.textColor ?: Color.GRAY)
            texts.addView(sub)
        }
        row.addView(texts)
        return row
    }
}
