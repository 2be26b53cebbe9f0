package app.random

import java.util.Random

/**
 * Random picks for the UI.
 */
object DiceRoller {
    private val random = Random()

    /**
     * Returns a random index into [choices].
     */
    @JvmStatic
    fun roll(choices: Array<String>): Int = random.nextInt(choices.size)
}
