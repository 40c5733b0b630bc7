/*
 * Common JSON envelope: subclasses inherit retCode and msg and add their data field.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("retCode")
    public String retCode;
    @SerializedName("msg")
    public String msg;
}
