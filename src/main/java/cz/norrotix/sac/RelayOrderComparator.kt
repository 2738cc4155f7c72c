/*
 * Sorts relay items in ascending order of the value relayOrder returns for each.
 */
package cz.norrotix.sac

class RelayOrderComparator : Comparator<RelayItem> {

    override fun compare(
        first: RelayItem,
        second: RelayItem,
    ): Int {
        return compareValues(a = relayOrder(relay = first), b = relayOrder(relay = second))
    }
}
