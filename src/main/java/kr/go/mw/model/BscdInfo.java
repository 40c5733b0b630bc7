/*
 * Gson binding that pairs the bscddesc and bscdminr strings of one JSON object.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class BscdInfo {
    @SerializedName("bscddesc")
    public String bscddesc;

    @SerializedName("bscdminr")
    public String bscdminr;
}
