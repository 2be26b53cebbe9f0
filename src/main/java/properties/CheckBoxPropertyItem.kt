package properties

/**
 * A property row with a check box; [spinnerItems] holds the text shown beside it.
 */
class CheckBoxPropertyItem : PropertyItem() {
    private var checked = false
    var spinnerItems: String? = null

    fun setChecked(value: Boolean) {
        checked = value
    }

    fun isChecked(): Boolean = checked
}
