/* Stand-in for libVLC's video surface (org.videolan.libvlc.util.VLCVideoLayout): a plain, empty view. */
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
