/*
 * Passes each primary-clip change to Dart as an onClipboardChanged call with null arguments, so
 * Dart learns that the clip changed but not what it now holds.
 */
package top.calsanex.clipboard_listener

import android.content.ClipboardManager
import io.flutter.plugin.common.MethodChannel

/**
 * Tells Dart of each change of the primary clip by calling onClipboardChanged on the channel.
 */
class CustomOnPrimaryClipChangedListener(private val channel: MethodChannel) :
    ClipboardManager.OnPrimaryClipChangedListener {
    override fun onPrimaryClipChanged() {
        channel.invokeMethod("onClipboardChanged", null)
    }
}
