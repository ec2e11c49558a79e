/*
 * Stand-in for the store's billing library (com.android.billingclient.api), which cannot be had
 * here. It answers unpaid: no product is owned, and a purchase flow ends without payment
 * (USER_CANCELED). Only a test's own call to [BillingClient.reportOwnedForTest] makes it report a
 * product as bought.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class Purchase(val products: List<String>)

class BillingClient(
    context: Context,
    private val onPurchasesUpdated: (BillingResult, List<Purchase>?) -> Unit,
) {
    private val main = Handler(Looper.getMainLooper())

    fun startConnection(onSetupFinished: (BillingResult) -> Unit) {
        main.post { onSetupFinished(BillingResult(OK)) }
    }

    fun queryPurchases(onResult: (BillingResult, List<Purchase>) -> Unit) {
        main.post { onResult(BillingResult(OK), owned.map { Purchase(listOf(it)) }) }
    }

    /** Opens the flow; its outcome arrives through the purchases listener. */
    fun launchBillingFlow(activity: Activity, productId: String): BillingResult {
        main.post {
            if (productId in owned) onPurchasesUpdated(BillingResult(OK), listOf(Purchase(listOf(productId))))
            else onPurchasesUpdated(BillingResult(USER_CANCELED, "The purchase was not completed."), null)
        }
        return BillingResult(OK)
    }

    companion object {
        const val OK = 0
        const val USER_CANCELED = 1
        private val owned = mutableSetOf<String>()

        /** For tests only: the store reports [productId] as bought from now on. */
        fun reportOwnedForTest(productId: String) { owned += productId }
    }
}
