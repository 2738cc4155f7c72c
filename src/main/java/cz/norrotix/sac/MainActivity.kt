/*
 * Single Android screen that sets Compose content to RelayApp inside SacMobileTheme and hands it
 * the application context rather than the activity.
 */
package cz.norrotix.sac

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SacMobileTheme {
                RelayApp(applicationContext = applicationContext)
            }
        }
    }
}
