/*
 * Gson binding for one text-and-code string pair used inside ListData arrays.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class ErrorItem {

    @SerializedName("text")
    public String text;

    @SerializedName("code")
    public String code;
}
