package com.obdavo.oxcam.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue

// Time (System.nanoTime) of the last remote key press, observable by Compose.
object RemoteInput {
    var lastKeyAt by mutableLongStateOf(0L)
        private set

    fun onKey() {
        // A nanoTime reading, so compare it only with other nanoTime values, never wall-clock
        // time.
        lastKeyAt = System.nanoTime()
    }
}
