/*
 * Immutable value describing one relay: controllerSn, relay number, label, engaged state and
 * warning code.
 */
package cz.norrotix.sac

data class RelayItem(
    val controllerSn: Int,
    val relayNumber: Int,
    val label: String,
    val isEngaged: Boolean,
    val warningCode: Int
)
