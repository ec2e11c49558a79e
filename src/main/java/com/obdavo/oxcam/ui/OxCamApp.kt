package com.obdavo.oxcam.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdavo.oxcam.BuildConfig
import com.obdavo.oxcam.ads.BannerAd
import com.obdavo.oxcam.ads.ConsentManager
import com.obdavo.oxcam.data.Settings
import com.obdavo.oxcam.record.SnapshotThumbnailService
import com.obdavo.oxcam.ui.cameras.CamerasScreen
import com.obdavo.oxcam.ui.library.LibraryScreen
import com.obdavo.oxcam.ui.live.LiveGridScreen
import com.obdavo.oxcam.ui.settings.SettingsScreen

import kotlinx.coroutines.delay

/** Idle timeout before the bottom navigation fades out on TV (auto-hide ON). */
private const val NAV_IDLE_TIMEOUT_MS = 5000L

/**
 * OxCamApp is the root screen: a tab scaffold with a TV auto-hiding nav, a banner slot and a
 * version badge.
 */
@Composable
fun OxCamApp() {
    // This is an index into Tab.entries; 0 opens the first tab.
    var selected by remember { mutableIntStateOf(0) }
    // The version badge is shown on start and fades out after a few seconds.
    var showVersionBadge by remember { mutableStateOf(true) }

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // ── TV bottom-nav auto-hide (TV only, opt-in) ────────────────────
    //   1. WAKE: any remote key press ([RemoteInput.lastKeyAt]) shows the nav.
    //   2. IDLE-OUT: it hides again after a fixed idle timeout.
    //   3. Focus goes back to the content FIRST; the nav is hidden only
    //      if that request succeeded.
    val autoHideNav = rememberIsTelevision() && Settings.autoHideNavBar
    // Nav chrome visibility. Defaults visible; hidden by the idle timeout.
    var navVisible by remember { mutableStateOf(true) }
    // True while a nav tile holds focus — the idle timeout must not hide
    // the nav out from under a focused tile.
    val navFocused = remember { mutableStateOf(false) }
    // Focus target for the content area.
    val requester = remember { FocusRequester() }

    // Wake the nav on any remote key press. 0L = no key yet.
    val lastKeyAt = RemoteInput.lastKeyAt
    LaunchedEffect(lastKeyAt) {
        // The effect reruns only when the timestamp changes, so repeated presses keep waking the
        // nav.
        if (autoHideNav && lastKeyAt != 0L) navVisible = true
    }

    // When the Live tab is shown with auto-hide on, move focus to the
    // content and hide the nav only if that succeeded.
    LaunchedEffect(selected, autoHideNav) {
        // selected is an index into Tab.entries and must stay in range. Tabs other than Live never
        // auto-hide the nav on selection.
        if (!autoHideNav || Tab.entries[selected] != Tab.LIVE) return@LaunchedEffect
        // Give focus one frame to settle on the freshly-composed content.
        withFrameNanos { }
        // requestFocus() can throw when the requester is not yet attached to a node. Catching it
        // keeps the nav visible, so the remote always has something focusable on screen.
        if (runCatching { requester.requestFocus() }.isSuccess) {
            navVisible = false
        }
    }

    // Idle-out: with auto-hide off the nav is kept visible; otherwise it is
    // hidden after a fixed timeout while visible and no nav tile holds focus.
    // Every key press restarts the timer.
    LaunchedEffect(autoHideNav, navVisible, navFocused.value, lastKeyAt) {
        // Forcing the nav visible here brings it back when auto-hide is switched off while it is
        // hidden.
        if (!autoHideNav) {
            navVisible = true
            return@LaunchedEffect
        }
        // Any change to a key of this effect cancels the pending delay and starts a fresh one. A
        // key press, a focus change or a visibility change therefore restarts the full timeout.
        if (!navVisible || navFocused.value) return@LaunchedEffect
        delay(NAV_IDLE_TIMEOUT_MS)
        navVisible = false
    }

    // Hide the version badge 4 seconds after first composition.
    LaunchedEffect(Unit) {
        delay(4_000L)
        showVersionBadge = false
    }

    // Thumbnail service, tied to the lifetime of OxCamApp in composition.
    DisposableEffect(Unit) {
        // The service runs in the composition's coroutine scope. stop() on dispose ends it
        // together with OxCamApp.
        val svc = SnapshotThumbnailService(context)
        svc.start(coroutineScope)
        onDispose {
            svc.stop()
        }
    }

    Scaffold(
        bottomBar = {
            // navigationBarsPadding() applies the bottom safe-area inset here.
            Column(modifier = Modifier.navigationBarsPadding()) {
                // While hidden, the nav is removed from composition entirely rather than made
                // transparent.
                if (navVisible) {
                    // The wrapping Box's onFocusChanged tracks whether any tile
                    // here holds focus (so the idle timeout doesn't hide the nav).
                    Box(
                        modifier = Modifier.onFocusChanged { fs ->
                            navFocused.value = fs.hasFocus
                        },
                    ) {
                        NavigationBar {
                            Tab.entries.forEachIndexed { i, tab ->
                                NavigationBarItem(
                                    selected = selected == i,
                                    onClick = { selected = i },
                                    icon = { Box(modifier = Modifier.size(48.dp)) },
                                    label = { Text(stringResource(tab.labelRes)) },
                                )
                            }
                        }
                    }
                }
                // The banner sits outside the navVisible check, so it stays on screen while the
                // nav is hidden.
                BannerAdSlot()
            }
        },
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .focusRequester(requester)
                .focusGroup(),
        ) {
            // This is exhaustive over Tab, so adding a tab requires a branch here.
            when (Tab.entries[selected]) {
                Tab.LIVE -> LiveGridScreen()
                Tab.CAMERAS -> CamerasScreen()
                Tab.LIBRARY -> LibraryScreen()
                Tab.SETTINGS -> SettingsScreen()
            }

            // Version badge overlay in the top-end corner.
            AnimatedVisibility(
                visible = showVersionBadge,
                modifier = Modifier.align(Alignment.TopEnd),
                exit = fadeOut(),
            ) {
                Box(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "v${BuildConfig.VERSION_NAME}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    )
                }
            }
        }
    }
}

/**
 * BannerAdSlot composes nothing for ad-free users. Otherwise it reserves the full 50 dp even
 * before ads are ready, so the content above does not shift when the banner loads.
 */
@Composable
private fun BannerAdSlot() {
    // Nothing is shown for ad-free subscribers.
    if (Settings.isAdFree) return
    // The slot is fixed to the 50 dp banner height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // Only load the banner once ads are ready.
        if (ConsentManager.adsReady) {
            BannerAd()
        }
    }
}
