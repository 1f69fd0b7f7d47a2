// Stand-in for the face-verification SDK's FaceVerifyStatus (an identity-verification service, not rebuilt).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
