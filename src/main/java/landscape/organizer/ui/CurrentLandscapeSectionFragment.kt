/*
 * Shows the current landscape as a card with a thumbnail, up to three action buttons and an
 * overflow menu, fed by the parent fragment's LandscapeViewModel. onViewCreated gets the view
 * model scoped to the parent fragment, subscribes to currentLandscape and binds its present value
 * at once. Every later update goes through bindState, which resets the card, buttons and menu
 * before loading the thumbnail and actions again. Card, button and menu clicks go to the listener
 * given to setListener, which doDestroyView clears along with the subscriptions. Views are looked
 * up through requireView on each access, so they work only while the fragment's view exists.
 */
package landscape.organizer.ui

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidutil.DimensionUtils
import androidutil.TintUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.main.BaseFragment
import landscapeui.DensityHelper
import landscapeui.LandscapeIcons
import core.Log
import yo.app.R
import rs.lib.mp.pixi.Point
import thumbnail.LandscapeThumbnailView
import viewmodel.CurrentLandscapeSectionState
import viewmodel.LandscapeAction
import viewmodel.LandscapeViewModel
import viewmodel.LandscapeViewModelFactory
import viewutil.ViewUtils
import kotlin.math.roundToInt

class CurrentLandscapeSectionFragment : BaseFragment() {
    /**
     * Every callback reaches the listener through ?., so clicks before setListener or after
     * doDestroyView do nothing.
     */
    private var listener: LandscapeSelectionListener? = null
    private lateinit var viewModel: LandscapeViewModel
    /**
     * Holds the last state given to bindState, which sets it before any thumbnail load so the
     * loaded-thumbnail handler can compare against it.
     */
    private lateinit var state: CurrentLandscapeSectionState

    init {
        logTag = "LandscapeOrganizer::CurrentLandscapeSectionFragment"
    }

    /**
     * Created on the first bindState that has an item, with its scale set to the screen density.
     * The handler skips null events and events for a landscape other than the one now bound, so a
     * late result for an earlier landscape cannot replace the current image.
     */
    private val landscapeImage by lazy {
        LandscapeThumbnailView(requireView().context).apply {
            val density = DensityHelper.getDensity(requireView().context)
            setScale(Point(density, density))
            setAnimated(false)
            defaultImageResId = R.drawable.thumbnail_default
            onThumbnailLoaded.addListener {
                it ?: return@addListener
                if (it.landscape == state.landscapeViewItem) {
                    loadThumbnail(0, it.landscape, iconImageView)
                }
            }
        }
    }
    /**
     * Built once by createPlaceholder and reused; later calls return this same drawable whatever
     * size they pass.
     */
    private lateinit var placeholderDrawable: Drawable

    /**
     * These getters call findViewById on every access, and !! throws if the inflated layout lacks
     * the id.
     */
    private val iconImageView: ImageView
        get() = requireView().findViewById<ImageView>(R.id.icon)!!

    private val root: View
        get() = requireView()

    private val cardView: View
        get() = requireView().findViewById<View>(R.id.card)!!

    private val buttonsContainer: ViewGroup
        get() = requireView().findViewById<ViewGroup>(R.id.buttons)!!

    private val menuButton: View
        get() = requireView().findViewById<View>(R.id.menu)!!

    /**
     * A null state is ignored, so the UI keeps showing the last bound state.
     */
    private fun onCurrentLandscapeUpdated(state: CurrentLandscapeSectionState?) {
        state?.let { this.bindState(it) }
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_current_landscape_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val parent = requireParentFragment()
        val viewModel = ViewModelProvider(parent, LandscapeViewModelFactory.create())
            .get(LandscapeViewModel::class.java)
        this.viewModel = viewModel
        viewModel.currentLandscape.addListener(::onCurrentLandscapeUpdated)
        // The !! requires the view model to already hold a current value when the view is created.
        bindState(viewModel.currentLandscape.value!!)
    }

    override fun doDestroyView() {
        viewModel.currentLandscape.removeListener(::onCurrentLandscapeUpdated)
        landscapeImage.onThumbnailLoaded.removeAll()
        listener = null
        super.doDestroyView()
    }

    /**
     * Scales the placeholder bitmap so its height equals size, keeping the aspect ratio, then cuts
     * out a centred size-by-size square. For example, a 400x200 bitmap with size 100 gives scale
     * 0.5 and a 200x100 bitmap, and the crop starts at x = (200 - 100) / 2 = 50. The cast needs
     * the resource to be a bitmap drawable.
     */
    private fun createPlaceholder(size: Int): Drawable {
        if (!::placeholderDrawable.isInitialized) {
            val ctx = root.context
            val drawable = ContextCompat.getDrawable(ctx, R.drawable.landscape_placeholder)
            val bitmap = (drawable as BitmapDrawable).bitmap
            val scale = size.toFloat() / bitmap.height
            val w = (bitmap.width * scale).roundToInt()
            val scaled = Bitmap.createScaledBitmap(bitmap, w, size, true)
            val cropped = if (scaled.width > size) {
                Bitmap.createBitmap(scaled, (scaled.width - size) / 2, 0, size, size)
            } else {
                Bitmap.createBitmap(scaled, 0, (scaled.height - size) / 2, size, size)
            }
            scaled.recycle()
            placeholderDrawable = BitmapDrawable(resources, cropped)
        }
        return placeholderDrawable
    }

    /**
     * Each action's view is inflated and wired to report its id, but only the first three reach
     * the container. The first keeps its inflated layout params, and the second and third get a
     * left margin and a 48dp square size.
     */
    private fun addActionButtons(actions: List<LandscapeAction>) {
        for (action in actions) {
            val view = ViewUtils.getLayoutInflater(root).inflate(R.layout.button_action, root as ViewGroup, false) as ImageView
            view.id = action.id
            view.isClickable = true
            view.setOnClickListener { listener?.onLandscapeSelected(action.id) }
            if (buttonsContainer.childCount >= 3) {
                continue
            } else if (buttonsContainer.childCount > 0) {
                // Starts from a copy of the root's layout params and then overrides the margin and
                // size.
                val lp = ViewGroup.MarginLayoutParams(root.layoutParams)
                lp.leftMargin = root.resources.getDimensionPixelSize(R.dimen.button_margin)
                lp.width = DimensionUtils.dpToPx(root.context, 48)
                lp.height = DimensionUtils.dpToPx(root.context, 48)
                view.layoutParams = lp
            }
            view.setImageDrawable(ContextCompat.getDrawable(root.context, LandscapeIcons.getIconId(action.id)))
            buttonsContainer.addView(view)
        }
    }

    /**
     * The menu is shown only when there are leftover actions, and a tap opens the dialog listing
     * them.
     */
    private fun setupMenu(restActions: List<LandscapeAction>) {
        ViewUtils.setVisible(menuButton, restActions.isNotEmpty())
        menuButton.setOnClickListener { showChoiceDialog(restActions) }
    }

    /**
     * Lists the actions with a tinted icon and a title, reusing convertView when given. Picking
     * one dismisses the dialog and reports that action's id.
     */
    private fun showChoiceDialog(items: List<LandscapeAction>) {
        val builder = AlertDialog.Builder(root.context)
        val adapter = object : BaseAdapter() {
            override fun getCount() = items.size
            override fun getItem(position: Int): Any = items[position]
            override fun getItemId(position: Int): Long = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = checkNotNull(
                    convertView ?: ViewUtils.getLayoutInflater(root).inflate(R.layout.item_landscape_choice, parent, false)
                )
                val item = getItem(position) as LandscapeAction
                view.findViewById<ImageView>(R.id.icon)!!.setImageDrawable(TintUtils.getTintedDrawable(parent.context, LandscapeIcons.getIconId(item.id), R.color.choice_tint))
                view.findViewById<TextView>(R.id.title)!!.text = item.title
                return view
            }
        }
        // -1 means no entry starts out checked.
        builder.setSingleChoiceItems(adapter, -1) { dialog, position ->
            dialog.dismiss()
            listener?.onLandscapeSelected(items[position].id)
        }
        builder.create().show()
    }

    /**
     * Rebuilds the buttons from scratch, so actions from an earlier state never pile up.
     */
    private fun updateActions(state: CurrentLandscapeSectionState) {
        Log.debug(logTag, "updateActions: state=${state.actions.state}")
        buttonsContainer.removeAllViews()
        val allActions = state.actions.state.items
        val actions = allActions.filter { it.showAsButton }
        addActionButtons(actions)
        ViewUtils.setShown(buttonsContainer, buttonsContainer.childCount > 0)
        // The overflow menu gets the actions that did not become buttons.
        ViewUtils.setVisible(menuButton, buttonsContainer.childCount < allActions.size)
        // With actions A to E, of which A to D have showAsButton, only A, B and C become buttons.
        // Three is fewer than five, so the menu gets the list minus [A, B, C], which is [D, E].
        if (buttonsContainer.childCount < allActions.size) {
            setupMenu(restActions = allActions - actions.take(buttonsContainer.childCount))
        }
    }

    /**
     * Stores the state first, then sizes the icon to the card and shows the placeholder. It then
     * clears the card click, buttons and menu, so a state without an item shows nothing left over
     * from the previous one.
     */
    fun bindState(state: CurrentLandscapeSectionState) {
        this.state = state
        var cardSize = root.resources.getDimensionPixelSize(R.dimen.card_size)
        // Above KitKat the card is measured without constraints and its measured height is used;
        // otherwise the card_size dimension is kept.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            cardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            cardSize = cardView.measuredHeight
        }
        // Makes the icon a square of the card's size.
        val lp = iconImageView.layoutParams
        lp.width = cardSize
        lp.height = cardSize
        iconImageView.layoutParams = lp
        iconImageView.setImageDrawable(createPlaceholder(cardSize))
        cardView.setOnClickListener(null)
        if (state.landscapeViewItem != null) {
            cardView.setOnClickListener { listener?.onCardTapped() }
        }
        ViewUtils.setShown(buttonsContainer, false)
        ViewUtils.setVisible(menuButton, false)
        menuButton.setOnClickListener(null)
        val item = state.landscapeViewItem
        if (item == null) {
            Log.log(logTag, "bind: not set!")
            return
        }
        Log.log(logTag, "bind: cat=${item.category}, stub=${item.stub}, landscape=${item.landscape}")
        landscapeImage.loadThumbnail(0, item, iconImageView)
        // Actions are built only when enabled and non-empty; otherwise the container and menu stay
        // hidden from the reset above.
        if (state.actions.enabled && !state.actions.state.items.isEmpty()) updateActions(state)
    }

    fun setListener(listener: LandscapeSelectionListener?) {
        this.listener = listener
    }
}
