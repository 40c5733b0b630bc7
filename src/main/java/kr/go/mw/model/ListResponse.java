/*
 * Adds the JSON data object, bound as ListData, to the inherited retCode and msg.
 */
package kr.go.mw.model;

import com.google.gson.annotations.SerializedName;

public class ListResponse extends BaseResponse {
    @SerializedName("data")
    public ListData list;
}
