/*
 * Stand-in for the ads SDK's MobileAds and banner AdView (com.google.android.gms.ads), which cannot
 * be had here: initialisation completes at once, and the banner is a grey box with the word "Ad".
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, onInitialized: () -> Unit) = onInitialized()
}

class AdView(context: Context) : TextView(context) {
    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.LTGRAY)
    }

    /** Nothing to fetch: the placeholder is already shown. */
    fun loadAd() = Unit
}
