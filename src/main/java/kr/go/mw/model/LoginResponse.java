/*
 * Binds the JSON data key into LOGIN_DATA, on top of retCode and msg.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @SerializedName("data")
    public LoginData LOGIN_DATA;
}
