/*
 * Exposes Tencent cloud face verification to Flutter through the "bby_face_verify_plugin" method
 * channel, always answering with a JSON string rather than a map. Attaching to the engine creates
 * the channel and routes calls to onMethodCall, while attaching to an activity stores the Activity
 * that openFaceVerify hands to the SDK, so an activity must be attached before "start" is called.
 * openFaceVerify builds the SDK input bundle and initialises the SDK, and only a successful login
 * starts the verification screen. Login failure, the verification outcome and any exception thrown
 * while handling the call all reply in the same shape, with success, code, desc, reason and domain
 * keys.
 */
package net.telvetro.bby_face_verify_plugin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.InputData;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class BbyFaceVerifyPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler {
  /// The MethodChannel used for communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached
  private MethodChannel channel;
  /**
   * Set on attach and on reattach after a configuration change, and used as the context for both
   * initSdk and startWbFaceVerifySdk; the detach callbacks leave it unchanged.
   */
  private Activity activity;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the name the Dart side uses, or calls never reach this handler.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "bby_face_verify_plugin");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall( MethodCall call,  Result result) {
    try {
      // "start" is the only handled method; any other name gets notImplemented, so the Dart future
      // fails instead of receiving JSON.
      if (call.method.equals("start")) {
        // Each argument is read by key and is null when the Dart side omits it; the values are
        // passed on without checks.
        openFaceVerify(
                call.argument("faceId"),
                call.argument("agreementNo"),
                call.argument("openApiAppId"),
                call.argument("openApiAppVersion"),
                call.argument("openApiUserId"),
                call.argument("openApiSign"),
                call.argument("keyLicence"),
                call.argument("openApiNonce"),
                result
        );
      } else {
        result.notImplemented();
      }
    } catch (Exception e) {
      // An exception thrown synchronously while starting becomes a normal reply with success
      // false, a fixed code "0" and the exception message as reason, so the Dart side parses one
      // JSON format for every failure.
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", false);
        jsonObject.put("code", "0");
        jsonObject.put("desc", "刷脸失败");
        jsonObject.put("reason", e.getMessage());
        jsonObject.put("domain", "");
        result.success(jsonObject.toString());
      } catch (JSONException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the handler is cleared, so calls arriving after detachment are not dispatched here.
    channel.setMethodCallHandler(null);
  }


  private void openFaceVerify(String faceId, String agreementNo,
                              String openApiAppId, String openApiAppVersion,
                              String openApiUserId, String openApiSign,String keyLicence,String openApiNonce, final Result result) {
    // 设置人脸识别模式
    FaceVerifyStatus.Mode faceVerifyStatusMode = FaceVerifyStatus.Mode.GRADE;
    // 配置合作方参数
    Bundle bundle = new Bundle();
    // Argument order differs from openFaceVerify's parameters: the nonce goes fifth, before userId
    // and sign, and the GRADE mode comes just before keyLicence.
    InputData inputData = new InputData(
            faceId,
            agreementNo,
            openApiAppId,
            openApiAppVersion,
            openApiNonce,
            openApiUserId,
            openApiSign,
            faceVerifyStatusMode,
            keyLicence
    );
    // 传入合作方参数
    bundle.putSerializable("inputData", inputData);
    // These option keys and values go to initSdk as they are, so their exact spelling must match
    // what the SDK reads.
    bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
    bundle.putString("colorMode", "white"); // 全白模式
    bundle.putString("customerTipsInUpload", "已提交审核，请等待结果");
    bundle.putInt("uiType", 1);
    bundle.putString("compareType", "idCard");
    bundle.putBoolean("videoUpload", false);
    bundle.putBoolean("videoCheck", false);
    bundle.putBoolean("playVoice", true);
    // 初始化sdk, 传入相关参数和登录刷脸监听
    WbCloudFaceVerifySdk.getInstance().initSdk(this.activity, bundle, new WbCloudFaceVerifyLoginListener() {
      @Override
      public void onLoginSuccess() {
        // Verification starts inside the login callback, so it runs only after initSdk reports
        // success, using the same stored activity.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
          @Override
          public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
            // When the SDK hands back a null result, no reply is sent, but release below still
            // runs.
            if (wbFaceVerifyResult != null) {
              if (wbFaceVerifyResult.isSuccess()) {
                try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("success", true);
                  jsonObject.put("code", "0");
                  jsonObject.put("desc", "刷脸成功");
                  jsonObject.put("reason", "");
                  jsonObject.put("domain", "");
                  result.success(jsonObject.toString());
                } catch (JSONException e) {
                  throw new RuntimeException(e);
                }
              } else {
                try {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("success", false);
                  // Failure codes come from the SDK error object, unlike the fixed "0" used for
                  // the success reply and for caught exceptions.
                  jsonObject.put("code", wbFaceVerifyResult.getError().getCode());
                  jsonObject.put("desc", wbFaceVerifyResult.getError().getDesc());
                  jsonObject.put("reason", wbFaceVerifyResult.getError().getReason());
                  jsonObject.put("domain", wbFaceVerifyResult.getError().getDomain());
                  result.success(jsonObject.toString());
                } catch (JSONException e) {
                  throw new RuntimeException(e);
                }
              }
            }
            // Runs after every finish, success or failure, so each new "start" call goes through
            // initSdk again.
            WbCloudFaceVerifySdk.getInstance().release();
          }
        });
      }

      @Override
      public void onLoginFailed(WbFaceError error) {
        // The SDK is released before the error reply is built, so a failed login leaves nothing
        // initialised for the next attempt.
        WbCloudFaceVerifySdk.getInstance().release();
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("success", false);
          jsonObject.put("code", error.getCode());
          jsonObject.put("desc", error.getDesc());
          jsonObject.put("reason", error.getReason());
          jsonObject.put("domain", error.getDomain());
          result.success(jsonObject.toString());
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }
    });

  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    this.activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {

  }
}
