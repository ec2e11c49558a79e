/*
 * Stand-in for the consent SDK (com.google.android.ump) and the ads SDK (com.google.android.gms.ads),
 * which cannot be had here. No consent form is needed and no ad is fetched: consent is reported as
 * gathered, the SDK as initialised, and the banner is a plain placeholder view that shows "Ad".
 * Only the members that com.obdavo.oxcam.ads calls are here.
 */
@file:Suppress("unused")

package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val message: String)

class ConsentInformation internal constructor() {
    fun requestConsentInfoUpdate(activity: Activity, onUpdated: () -> Unit, onFailed: (FormError) -> Unit) = onUpdated()
    fun canRequestAds(): Boolean = true
}

object UserMessagingPlatform {
    private val information = ConsentInformation()
    fun getConsentInformation(context: Context): ConsentInformation = information
    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (FormError?) -> Unit) = onDismissed(null)
}
