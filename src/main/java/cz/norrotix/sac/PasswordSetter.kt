/*
 * Callback that forwards each typed password into the bound state through setPassword.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class PasswordSetter(
    private val passwordState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(password: String) = setPassword(passwordState, password)
}
