package cz.norrotix.sac

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.delay

class RelayCooldownReset(
    private val relayCooldowns: SnapshotStateMap<String, Long>,
    private val cooldownKey: String,
    private val cooldownUntil: Long,
) {

    suspend operator fun invoke() {
        // If the coroutine is cancelled during this wait, the entry stays in the map.
        delay(timeMillis = 5_000)
        // Only clear the entry if it was not replaced by a newer cooldown meanwhile
        if (relayCooldowns[cooldownKey] == cooldownUntil) {
            relayCooldowns.remove(key = cooldownKey)
        }
    }
}
