package com.brareto.shameldelegate.models;

import com.google.gson.annotations.SerializedName;

/**
 * Status fields every reply carries: key ("success" when the call went through), value ("1" when the
 * request was accepted; read as a Boolean, the same as isValue) and msg to show.
 */
public class BaseResponse {
    /**
     * A null key or value reads as false in the checks below, never as an error.
     */
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;
    @SerializedName("msg")
    private String msg;

    /**
     * Lets Kotlin callers read it as the property value; same result as isValue.
     */
    public boolean getValue() {
        return isValue();
    }

    public String getMsg() {
        return msg;
    }

    public boolean isValue() {
        return "1".equals(value);
    }

    public boolean isSuccessful() {
        return "success".equals(key);
    }
}
