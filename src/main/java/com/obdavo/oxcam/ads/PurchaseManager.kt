package com.obdavo.oxcam.ads

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.obdavo.oxcam.AppConfig
import com.obdavo.oxcam.R
import com.obdavo.oxcam.data.Settings

/**
 * The one-time "Remove Ads" purchase. Settings.isAdFree is set only when the store reports
 * [AppConfig.REMOVE_ADS_PRODUCT_ID] as owned; the outcome of a purchase goes to [lastMessage].
 */
object PurchaseManager {
    var lastMessage by mutableStateOf<String?>(null)

    private var client: BillingClient? = null
    private var adsRemovedText = "Ads removed."

    /** Connects to the store and asks which products are already owned. */
    fun init(activity: Activity) {
        adsRemovedText = activity.getString(R.string.loc_settings_adsremoved)
        client = BillingClient(activity.applicationContext, ::onPurchasesUpdated)
        restore()
    }

    /** Asks the store again for owned products (restore purchase). */
    fun restore() {
        val c = client ?: return
        c.startConnection { setup ->
            if (setup.responseCode == BillingClient.OK) c.queryPurchases { _, owned -> grant(owned) }
        }
    }

    /** Runs the store's purchase flow for Remove Ads. */
    fun purchase(activity: Activity) {
        val c = client ?: return
        val result = c.launchBillingFlow(activity, AppConfig.REMOVE_ADS_PRODUCT_ID)
        if (result.responseCode != BillingClient.OK) lastMessage = failure(result)
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        lastMessage = if (result.responseCode == BillingClient.OK && grant(purchases.orEmpty())) adsRemovedText else failure(result)
    }

    private fun grant(purchases: List<Purchase>): Boolean {
        val owned = purchases.any { AppConfig.REMOVE_ADS_PRODUCT_ID in it.products }
        if (owned) Settings.isAdFree = true
        return owned
    }

    private fun failure(result: BillingResult): String =
        result.debugMessage.ifEmpty { "Purchase failed (${result.responseCode})." }
}
