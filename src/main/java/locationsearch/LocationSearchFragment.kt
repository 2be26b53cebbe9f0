/*
 * Builds a plain search view in code and hands the user's taps and Back to a lazily created
 * LocationSearchViewModel, which carries the outcome out through its signals. The arguments set by
 * newInstance decide whether the search is for the home location and whether location permission
 * was already granted. Creating the view dispatches the view model's onOpened, and destroying it
 * dispatches onClosed.
 */
package locationsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import rs.lib.mp.event.Signal

/**
 * The location search screen over the main screen: a query field, "current location" and a
 * button to pick what was typed (a location id).
 */
class LocationSearchFragment : Fragment() {
    /** The search is done and should be shown anew. */
    val onDone = Signal<Any>()
    private var viewModel: LocationSearchViewModel? = null

    /**
     * Created on first use from the arguments, with missing ones read as false, and kept for the
     * fragment's life, so state such as the query outlives a recreated view.
     */
    fun getViewModel(): LocationSearchViewModel {
        var vm = viewModel
        if (vm == null) {
            val args = arguments
            vm = LocationSearchViewModel(args?.getBoolean(ARG_HOME_SEARCH) ?: false, args?.getBoolean(ARG_PERMISSION_GRANTED) ?: false)
            viewModel = vm
        }
        return vm
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(0xFFFFFFFF.toInt())
        // Clickable so taps on empty parts of the screen are consumed here and do not reach the
        // views beneath.
        layout.isClickable = true
        val query = EditText(context)
        query.hint = "Location"
        layout.addView(query)
        val select = Button(context)
        select.text = "Select"
        select.setOnClickListener {
            val vm = getViewModel()
            vm.search(query.text.toString())
            // The query is trimmed first, so blank input selects nothing.
            if (vm.query.isNotEmpty()) vm.select(vm.query)
        }
        layout.addView(select)
        val current = Button(context)
        current.text = "Current location"
        current.setOnClickListener {
            val vm = getViewModel()
            // Without permission the view model asks for it and selects the current location once
            // it is granted.
            if (vm.isLocationPermissionGranted) vm.select("#home") else vm.requestLocationPermission()
        }
        layout.addView(current)
        getViewModel().onOpened.dispatch(null)
        return layout
    }

    override fun onDestroyView() {
        getViewModel().onClosed.dispatch(null)
        super.onDestroyView()
    }

    /** Back closes the search. */
    fun onBackPressed(): Boolean {
        // Asks the host to hide the search with animation and reports Back as consumed.
        getViewModel().onHide.dispatch(true)
        return true
    }

    companion object {
        private const val ARG_HOME_SEARCH = "homeSearch"
        private const val ARG_PERMISSION_GRANTED = "permissionGranted"

        @JvmStatic
        fun newInstance(isHomeSearch: Boolean, isLocationPermissionGranted: Boolean): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            val args = Bundle()
            args.putBoolean(ARG_HOME_SEARCH, isHomeSearch)
            args.putBoolean(ARG_PERMISSION_GRANTED, isLocationPermissionGranted)
            fragment.arguments = args
            return fragment
        }

        /** The location id a location-properties screen returned. */
        @JvmStatic
        fun parseResult(extras: Bundle): String? = extras.getString("locationId")
    }
}
