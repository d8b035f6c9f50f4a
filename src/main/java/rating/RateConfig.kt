package rating

import android.content.Context
import com.cyvanix.framework.utils.SharedPreferencesHelper

/**
 * The rate prompt: offered until the player has rated the game once.
 */
object RateConfig {
    private const val KEY_RATED = "rate_config_rated"

    @JvmStatic
    fun isEnabled(): Boolean = !SharedPreferencesHelper.getValue(KEY_RATED, false)

    @JvmStatic
    fun onRated(context: Context) {
        // Saved for good; once set, the prompt is never offered again.
        SharedPreferencesHelper.setValue(KEY_RATED, true)
    }
}
