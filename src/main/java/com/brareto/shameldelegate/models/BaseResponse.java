package com.brareto.shameldelegate.models;

import com.google.gson.annotations.SerializedName;

/**
 * Status fields every reply carries: key ("success" when the call went through), value (a String,
 * "1" when the request was accepted, other codes as each screen reads them) and msg to show.
 */
public class BaseResponse {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;
    @SerializedName("msg")
    private String msg;

    public BaseResponse() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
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
