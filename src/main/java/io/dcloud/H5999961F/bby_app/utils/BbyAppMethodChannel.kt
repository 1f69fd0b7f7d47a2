/*
 * Bridges the host activity and Dart over "bby_app_native_channel" in both directions. Dart calls
 * arrive in onMethodCall, which reads the activity's current intent or starts an APK install and
 * replies through result. Native code calls pushFlutterPageByPath to send "pushNamed" to Dart. The
 * constructor registers the new instance as handler, so building a second one on the same
 * messenger replaces the first.
 */
package io.dcloud.H5999961F.bby_app.utils

import android.content.Intent
import android.text.TextUtils
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BbyAppMethodChannel(messenger: BinaryMessenger,activity: FlutterActivity) :
    MethodChannel.MethodCallHandler {
    private val channel: MethodChannel
    companion object {
        const val CHANNEL_NAME: String = "bby_app_native_channel"
    }
    private var mActivity:FlutterActivity

    init {
        channel = MethodChannel(
            messenger, CHANNEL_NAME
        )
        channel.setMethodCallHandler(this)
        mActivity = activity
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        //处理接收到的来自flutter的指令
        if (call.method == "getIntentUri") {
            val intent: Intent? = mActivity.intent
            // With a pagePath of "/my_favourites" the reply is "/my_favourites"; a missing extra
            // replies null, while a missing intent replies "".
            val uri: String? = if (intent != null) intent.getStringExtra("pagePath") else ""
            result.success(uri)
        } else if (call.method == "getIntentData") {
            val intent: Intent? = mActivity.intent
            // Replies with the whole intent serialised as an intent: scheme URI string, or null
            // when there is no intent.
            result.success(if (intent != null) intent.toUri(Intent.URI_INTENT_SCHEME) else null)
        } else if (call.method == "installApk") {
            val apkPath: String? = call.argument<String>("apkPath");
            // A null or empty apkPath gets an error reply instead of an install; else the reply is
            // null once the APK is handed to the installer.
            if(!TextUtils.isEmpty(apkPath)){
                ApkInstaller.installApk(mActivity.context,apkPath!!)
                result.success(null)
            }else{
                result.error("installApk", "apkPath is null", null);
            }
        } else {
            // Any other method name is answered notImplemented.
            result.notImplemented()
        }
    }

   fun pushFlutterPageByPath(pagePath:String){
       val param: MutableMap<String, String> = HashMap()
       // Dart gets a map with the single key "path", for example {path=/my_favourites}. No result
       // callback is passed, so Dart's reply is ignored.
       param["path"] = pagePath
       Log.d("pushNamed 参数: ",param.toString());
       channel.invokeMethod("pushNamed",param);
    }
}
