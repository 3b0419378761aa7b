package net.po.enceladus.core.billing;

/**
 * Result codes of the in-app billing calls. OK comes first, so its ordinal is 0 like its code; the
 * two exception codes are local and never come from the store.
 */
public enum ResponseCode {
    BILLING_RESPONSE_RESULT_OK(0),
    BILLING_RESPONSE_RESULT_USER_CANCELED(1),
    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
    BILLING_RESPONSE_RESULT_ERROR(6),
    BILLING_RESPONSE_REMOTE_EXCEPTION(-1001),
    BILLING_RESPONSE_SEND_INTENT_EXCEPTION(-1004);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
