/*
 * Pairs the success flag of a relay action with a message about its outcome.
 */
package cz.norrotix.sac

data class RelayActionResult(
    val success: Boolean,
    val message: String,
)
