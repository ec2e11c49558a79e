package com.obdavo.oxcam.ads

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.UserMessagingPlatform

/**
 * Gathers the user's consent through the consent SDK, then starts the ads SDK. [adsReady] turns
 * true once ads may be requested; the banner slot reads it.
 */
object ConsentManager {
    var adsReady by mutableStateOf(false)
        private set

    fun gatherConsentThenStartAds(activity: Activity) {
        val info = UserMessagingPlatform.getConsentInformation(activity)
        info.requestConsentInfoUpdate(
            activity,
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { startAds(activity) } },
            { startAds(activity) },
        )
    }

    private fun startAds(activity: Activity) {
        // Without consent no ad is requested.
        if (adsReady || !UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) return
        MobileAds.initialize(activity.applicationContext) { adsReady = true }
    }
}
