/*
 * Gson binding for one JSON record whose keys are mapped by name through each field's annotation.
 * Every field is a String holding the raw JSON value, and a key that is absent from the payload
 * leaves its field null. Readers must therefore convert numeric-looking values themselves and
 * check for null first.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class AedLocation {

    @SerializedName("title")
    public String title;

    @SerializedName("istMthTyp")
    public String istMthTyp;

    @SerializedName("subTitle")
    public String subTitle;

    @SerializedName("addrroad")
    public String addrroad;

    @SerializedName("addrlage")
    public String addrlage;

    @SerializedName("emogcode")
    public String emogcode;

    /**
     * lat and lon arrive as strings, so plotting or sorting needs a parse such as
     * Double.parseDouble, which throws on null or non-numeric text.
     */
    @SerializedName("lat")
    public String lat;

    @SerializedName("lon")
    public String lon;

    /**
     * distance is kept as received, so a sort on this String is lexical: "10" sorts before "9".
     */
    @SerializedName("distance")
    public String distance;

    @SerializedName("aedState")
    public String aedState;

    @SerializedName("sunFrtYon")
    public String sunFrtYon;

    @SerializedName("sunScdYon")
    public String sunScdYon;

    @SerializedName("sunThiYon")
    public String sunThiYon;

    @SerializedName("sunFurYon")
    public String sunFurYon;

    @SerializedName("sunFifYon")
    public String sunFifYon;

    @SerializedName("emogeryn")
    public String emogeryn;

    @SerializedName("emogpryn")
    public String emogpryn;

    @SerializedName("emogplnp")
    public String emogplnp;

    @SerializedName("emoggdyn")
    public String emoggdyn;

    @SerializedName("emogprMsg")
    public String emogprMsg;

    /**
     * Despite the List suffix this is a single String, so Gson binds it only when the JSON value
     * is a string, not an array or object.
     */
    @SerializedName("bscdminrList")
    public String bscdminrList;

    @SerializedName("operationyn")
    public String operationyn;

    @SerializedName("operationMsg")
    public String operationMsg;

    @SerializedName("nightcareyn")
    public String nightcareyn;

    @SerializedName("nightcareMsg")
    public String nightcareMsg;

    @SerializedName("isNight")
    public String isNight;
}
