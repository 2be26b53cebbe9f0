package yo.lib.mp.model.landscape.ui

/** A check box of a landscape's properties UI: a custom property id, its label and default. */
class LandscapeCheckBox {
    var id: String = ""
    var label: String = ""
    var default: Boolean = false
}
