package landscapes

/**
 * The landscapes built into the app. Their infos come with the app, so loading only marks them
 * available to the landscape repository.
 */
class NativeLandscapes {
    companion object {
        var isLoaded = false
            private set

        fun load() {
            isLoaded = true
        }
    }
}
