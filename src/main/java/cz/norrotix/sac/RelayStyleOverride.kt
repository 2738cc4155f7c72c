/*
 * Immutable value holding a palette key and an icon key as plain strings.
 */
package cz.norrotix.sac

data class RelayStyleOverride(
    val paletteKey: String,
    val iconKey: String
)
