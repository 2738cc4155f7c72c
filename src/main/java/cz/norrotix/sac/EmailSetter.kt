/*
 * Callback that forwards each typed email into the bound state through setEmail.
 */
package cz.norrotix.sac

import androidx.compose.runtime.MutableState

class EmailSetter(
    private val emailState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(email: String) = setEmail(emailState, email)
}
