/*
 * Records why a sign-in failed: a service error code plus an activity result code, where -100
 * means no activity result was given.
 */
package net.po.enceladus.core.gameservices.google;

/** Contains reason for sign-in failure. */
public final class SignInFailureReason {

    int    errorCode            = 0;
    int    activityResultCode = -100;

    public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
        this.errorCode = serviceErrorCode;
        this.activityResultCode = activityResultCode;
    }

    /**
     * The single-code form stores the -100 marker, so toString prints only the service error.
     */
    public SignInFailureReason(int serviceErrorCode) {
        this(serviceErrorCode, -100);
    }

    @Override
    public final String toString() {
        return "SignInFailureReason(serviceErrorCode:" + GameServiceUtils.errorCodeToString(errorCode)
                + ((activityResultCode == -100) ? ")"
                : (",activityResultCode:" + GameServiceUtils.activityResponseToString(activityResultCode) + ")"));
    }

}
