/*
 * Immutable record of one stored connection: id, name, server URL, credentials, full name, role.
 */
package cz.norrotix.sac

data class SavedConnection(
    val id: String,
    val connectionName: String,
    val serverUrl: String,
    val email: String,
    val password: String,
    val fullName: String,
    val role: String
)
