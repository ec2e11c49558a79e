/*
 * Click handler that finds the hosting activity from the context and starts a purchase; if none is
 * found, nothing happens.
 */
package com.obdavo.oxcam.ui.cameras

import android.content.Context

import com.obdavo.oxcam.ads.PurchaseManager

internal class PurchaseClick(private val context: Context) : () -> Unit {

    override fun invoke() {
        context.findActivity()
            ?.let(PurchaseManager::purchase)
    }
}
