// Stand-in for the maker's post-splash interstitial load: there is no ad, so it finishes at once.
package splash

import ads.NativeSplashOwner
import rs.lib.mp.task.Task

/**
 * Waits up to [loadTimeoutMs] for the native splash ad. The stand-in owner never has one.
 */
class PsiTask(val owner: NativeSplashOwner) : Task() {
    var loadTimeoutMs = 0L

    override fun doStart() {
        done()
    }
}
