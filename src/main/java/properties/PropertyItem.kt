package properties

/**
 * One row of a property list; [itemIndex] is its position in the source control list.
 */
open class PropertyItem {
    var itemIndex = 0
}
