package com.obdavo.oxcam

import android.app.UiModeManager
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.KeyEvent
import com.android.billingclient.api.BillingClient
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.ui.isTelevision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdsAndTvTest {
    @Test
    fun freeUserSeesAdsAndAPurchaseEndsUnpaid() {
        Ui.start()
        Ui.waitUntil("the banner") { Ui.has("Ad") }
        assertTrue(Ui.has("Free"))
        Ui.click("Remove ads")
        Ui.waitUntil("the purchase outcome") { ShadowToast.getTextOfLatestToast() == "The purchase was not completed." }
        assertFalse(Settings.isAdFree)
        assertTrue(Ui.has("Ad") && Ui.has("Free"))
    }

    @Test
    fun reportedPurchaseRemovesAds() {
        Ui.start()
        BillingClient.reportOwnedForTest(AppConfig.REMOVE_ADS_PRODUCT_ID)
        Ui.click("Remove ads")
        Ui.waitUntil("the pro footer") { Ui.has("Pro") && !Ui.has("Ad") }
        assertTrue(Settings.isAdFree)
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast())
    }

    private fun television() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java))
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    @Test
    fun tvNavigationHidesOnLiveAndAKeyBringsItBack() {
        television()
        val activity = Ui.start().get()
        assertTrue(Ui.has("Cameras"))
        Ui.click("Live")
        Ui.waitUntil("the navigation hidden") { !Ui.has("Cameras") }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        Ui.waitUntil("the navigation back") { Ui.has("Cameras") }
        Ui.idle(5_100)
        Ui.waitUntil("the navigation hidden when idle") { !Ui.has("Cameras") }
    }

    @Test
    fun televisionByUiMode() {
        television()
        assertTrue(isTelevision(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun televisionByLeanbackFeature() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(isTelevision(app))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertTrue(isTelevision(app))
    }
}
