package com.obdavo.oxcam.ads

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdView

/** The ads SDK's banner view in the 50 dp slot. */
@Composable
fun BannerAd() {
    AndroidView(
        factory = { ctx -> AdView(ctx).apply { loadAd() } },
        modifier = Modifier.fillMaxWidth().height(50.dp),
    )
}
