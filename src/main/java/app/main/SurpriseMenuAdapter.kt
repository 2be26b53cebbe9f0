/*
 * Builds each row of the surprise dialog in code from a list of SurpriseItem, making a fresh view
 * on every call. Each row has a fixed square with the icon or emoji, then the black label.
 */
package app.main

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import yo.activity.MainActivity

/**
 * Rows of the surprise dialog: the icon or emoji, then the label.
 */
class SurpriseMenuAdapter(private val activity: MainActivity, private val items: ArrayList<SurpriseItem>) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        val density = activity.resources.displayMetrics.density
        // 16 dp padding and a 32 dp square, e.g. 48 px and 96 px at density 3. Top and bottom
        // padding are half of that (24 px).
        val pad = (16 * density).toInt()
        val size = (32 * density).toInt()
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(pad, pad / 2, pad, pad / 2)
        // The icon shows only when useIcon is set and a resource is given. Otherwise the emoji
        // shows, or empty text, so the square still keeps labels aligned.
        if (item.useIcon && item.iconResId != -1) {
            val icon = ImageView(activity)
            icon.setImageResource(item.iconResId)
            row.addView(icon, LinearLayout.LayoutParams(size, size))
        } else {
            val emoji = TextView(activity)
            emoji.text = item.emoji ?: ""
            emoji.gravity = Gravity.CENTER
            // TextView takes this size in sp.
            emoji.textSize = 22f
            row.addView(emoji, LinearLayout.LayoutParams(size, size))
        }
        val label = TextView(activity)
        label.text = item.label
        label.setTextColor(Color.BLACK)
        label.setPadding(pad, 0, 0, 0)
        row.addView(label)
        return row
    }
}
