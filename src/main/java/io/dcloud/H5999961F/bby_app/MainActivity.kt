/*
 * Hosts the Flutter UI and forwards a "pagePath" extra from the launching or re-delivered intent
 * to Dart as a page push through BbyAppMethodChannel. The channel is created once, by
 * configureFlutterEngine or onCreate, whichever finds the shared field still null, and later
 * intents reuse it. onNewIntent replaces the activity's intent, so the channel's intent queries
 * see the newest extras.
 */
package io.dcloud.H5999961F.bby_app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.umeng.commonsdk.UMConfigure
import io.dcloud.H5999961F.bby_app.utils.BbyAppMethodChannel
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    private var channel: BbyAppMethodChannel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化友盟收据统计SDK
        UMConfigure.setLogEnabled(true)
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY",resources.getString(R.string.app_channel));
        if (channel === null) {
            flutterEngine?.dartExecutor?.binaryMessenger?.let {
                channel = BbyAppMethodChannel(it, this)
            }
        }
        val pagePath = intent.getStringExtra("pagePath")
        pagePath?.let { channel?.pushFlutterPageByPath(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, mActivity.intent in the channel would still return the first intent, and
        // getIntentUri would answer with the old pagePath.
        setIntent(intent)
        var pagePath = intent.getStringExtra("pagePath")
        // As at the start, nothing is pushed when the new intent has no pagePath extra.
        pagePath?.let { channel?.pushFlutterPageByPath(it) }
    }

    /**
     * Builds an intent for this package with the gtpushscheme URI, carrying the same pagePath
     * extra that onCreate and onNewIntent read, here "/my_favourites".
     */
    private fun createIntent(): Intent {
        // 创建目标 Intent
        val intent = Intent().apply {
            data = Uri.parse("gtpushscheme://bby.v6.app/getui?")
            `package` = "io.dcloud.H5999961F.bby_app"
        }

        // 添加 extra 数据
        intent.putExtra("pagePath", "/my_favourites")
        intent.putExtra("gttask", "")

        // 添加 flags
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // 记录 Intent 的信息（此处使用 Log.d）
        Log.d("ge_tui消息intent: ", intent.toString())
        return intent
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The null check stops a second instance from registering and replacing the handler on the
        // same channel name.
        if (channel === null) {
            flutterEngine.dartExecutor.binaryMessenger.let {
                channel = BbyAppMethodChannel(it, this)
            }
        }
    }
}
