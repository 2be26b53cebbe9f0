package viewutil

import android.view.LayoutInflater
import android.view.View

object ViewUtils {
    @JvmStatic
    fun getLayoutInflater(view: View): LayoutInflater = LayoutInflater.from(view.context)

    /**
     * Shows the view or makes it INVISIBLE, so it keeps its place in the layout.
     */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows the view or makes it GONE, so it takes no room.
     */
    @JvmStatic
    fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
    }
}
