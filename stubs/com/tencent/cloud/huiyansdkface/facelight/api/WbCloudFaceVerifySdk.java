// Stand-in for Tencent Cloud's face-verification SDK (an identity-verification service whose SDK
// checks a licence; not rebuilt). It checks what the caller gives it, and its licence check always
// refuses, so no login succeeds and no verification starts.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Unlike the real SDK, which checks the licence and parameters with its servers and can call
 * onLoginSuccess, every initSdk here ends in onLoginFailed. Parameters are checked first: an
 * absent inputData or the first empty field gives PARAM_MISSING, and only complete input reaches
 * the licence refusal. startWbFaceVerifySdk answers at once with a failed result instead of
 * running a verification.
 */
public class WbCloudFaceVerifySdk {
    private static final String TAG = "WbCloudFaceVerifySdk";
    private static final String DOMAIN = "stand-in";
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        if (context == null) {
            throw new IllegalStateException("initSdk needs an activity");
        }
        inputData = (InputData) data.getSerializable("inputData");
        Log.d(TAG, "initSdk");
        String missing = inputData == null ? "inputData" : inputData.missingField();
        if (missing != null) {
            listener.onLoginFailed(new WbFaceError(DOMAIN, "PARAM_MISSING", "参数缺失", missing + " is missing"));
        } else {
            listener.onLoginFailed(new WbFaceError(DOMAIN, "LICENCE_REFUSED", "licence refused",
                    "keyLicence refused: this stand-in has no licence server"));
        }
    }

    /** Verification runs only after a login, and no login passes the licence check. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(new WbFaceError(DOMAIN, "NOT_LOGGED_IN", "not logged in",
                "initSdk did not log in")));
    }

    public void release() {
        inputData = null;
        Log.d(TAG, "release");
    }

    public static class InputData implements Serializable {
        private final String[] fields;
        private final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.fields = new String[]{faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce,
                    openApiUserId, openApiSign, keyLicence};
            this.verifyMode = verifyMode;
        }

        /** The name of the first field left empty, or null when all are given. */
        String missingField() {
            String[] names = {"faceId", "agreementNo", "openApiAppId", "openApiAppVersion", "openApiNonce",
                    "openApiUserId", "openApiSign", "keyLicence"};
            for (int i = 0; i < names.length; i++) {
                if (TextUtils.isEmpty(fields[i])) {
                    return names[i];
                }
            }
            return verifyMode == null ? "verifyMode" : null;
        }
    }
}
