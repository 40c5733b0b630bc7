/*
 * Gson binding for the eList and hList arrays; an absent key leaves its array null.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class ListData {
    @SerializedName("eList")
    public ErrorItem[] eList;

    @SerializedName("hList")
    public ErrorItem[] hList;
}
