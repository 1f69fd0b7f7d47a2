// Stand-in for the face-verification SDK's result (an identity-verification service, not rebuilt).
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final WbFaceError error;

    /** A result without an error is a success. */
    public WbFaceVerifyResult(WbFaceError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public WbFaceError getError() {
        return error;
    }
}
