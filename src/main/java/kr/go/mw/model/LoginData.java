/*
 * Gson binding for the data object of LoginResponse. All five values, version numbers included,
 * stay strings and are null when absent.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class LoginData {
    @SerializedName("emrChk")
    public String emrChk;

    @SerializedName("holidayChk")
    public String holidayChk;

    @SerializedName("osType")
    public String osType;

    @SerializedName("version")
    public String version;

    @SerializedName("sdkVersion")
    public String sdkVersion;

}
