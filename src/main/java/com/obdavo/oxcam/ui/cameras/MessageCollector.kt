package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.io.IncomingRouter

import kotlinx.coroutines.flow.FlowCollector

// Shows an incoming import message and marks it as consumed.
internal class MessageCollector(
    private val importMessageState: MutableState<String?>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            this.importMessageState.value = it
            // Cleared once copied into local state, so each message is shown once; nulls skipped.
            IncomingRouter.message.value = null
        }
    }
}
