/*
 * Groups a controller's controllerSn, name and summary text with its RelayItem list.
 */
package cz.norrotix.sac

data class RelayController(
    val controllerSn: Int,
    val name: String,
    val summary: String,
    val relays: List<RelayItem>,
)
