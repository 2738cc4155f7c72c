/*
 * Plain holder for the account details that a successful login returns.
 */
package cz.norrotix.sac

data class LoginResult(
    val email: String,
    val fullName: String,
    val role: String,
    val isAdmin: Boolean,
)
