// Stand-in for the maker's landscape controller model: names the landscape client and its stage.
package yo.lib.mp.gl.landscape.core


/**
 * Settings of a landscape controller: who shows the landscape ([name], [type], [mode]), whether
 * content loading is skipped, and the [stage] model.
 */
open class LandscapeModel {
    var name = ""
    var type = ""
    var mode = 0
    var isSkipLoading = false
        private set
    var stage = StageModel()

    fun setSkipLoading(value: Boolean) {
        isSkipLoading = value
    }
}
