package app.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import yo.activity.MainActivity

/**
 * Base of the main screen's fragment: disposed and paused flags, the host activity, and the
 * activity events that [MainActivity] forwards.
 */
open class BaseFragment : Fragment() {
    private var disposed = false
    private var paused = false

    fun isDisposed(): Boolean = disposed

    fun setDisposed(value: Boolean) {
        disposed = value
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun getHostActivity(): MainActivity = requireActivity() as MainActivity

    /** Tag of this fragment's log lines. */
    var logTag: String = javaClass.simpleName

    /** Builds the view; subclasses that do not override onCreateView override this. */
    open fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        doCreateView(inflater, container, savedInstanceState)

    /** Called when the view goes, before the fragment forgets it. */
    open fun doDestroyView() {
    }

    override fun onDestroyView() {
        doDestroyView()
        super.onDestroyView()
    }

    /** Returns true when the press was handled. */
    open fun onBackPressed(): Boolean = false

    open fun onNewIntent(intent: Intent) {
    }

    open fun onPostResume() {
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }
}
