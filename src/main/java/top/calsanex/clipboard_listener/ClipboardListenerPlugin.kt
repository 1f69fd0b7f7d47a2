/*
 * Flutter plugin that watches the system clipboard and hands its "clipboard_listener" channel to a
 * CustomOnPrimaryClipChangedListener that receives primary-clip changes. Attaching creates the
 * channel, then binds one listener through the application context. Detaching clears the handler
 * and unregisters that listener. Every call from Dart is answered notImplemented, so traffic runs
 * only from native code to Dart. The channel must exist before bindListener runs, since the
 * listener is built with it.
 */
package top.calsanex.clipboard_listener

import android.content.ClipboardManager
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ClipboardListenerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    // Registration through the legacy Registrar API
    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            // This path only sets a handler and never calls bindListener, so it registers no
            // clipboard listener.
            val channel = MethodChannel(registrar.messenger(), "clipboard_listener")
            channel.setMethodCallHandler(ClipboardListenerPlugin())
        }
    }

    private lateinit var channel: MethodChannel

    private var listener: CustomOnPrimaryClipChangedListener? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "clipboard_listener")
        channel.setMethodCallHandler(this)
        bindListener(flutterPluginBinding.applicationContext)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        listener?.let {
            (binding.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .removePrimaryClipChangedListener(it)
        }
        // Clearing the field lets a later attach bind a fresh listener through bindListener's null
        // check.
        listener = null
    }

    private fun bindListener(context: Context) {
        // add our custom listener if not already added
        if (null == listener) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            listener = CustomOnPrimaryClipChangedListener(channel)
            clipboard.addPrimaryClipChangedListener(listener!!)
        }
    }
}
