/*
 * Holds one shared composable wrapper around versionBadge, created once when this object is first
 * accessed.
 */
package com.obdavo.oxcam.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsOxCamAppKt {
    /**
     * Unchecked cast: the extension receiver of versionBadge becomes the first Function3 argument.
     */
    @Suppress("UNCHECKED_CAST")
    internal val versionBadgeLambda: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1298639927,
            false,
            versionBadge,
        ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>
}
