/*
 * Serializable search entry; unlike the coordinates, distance is kept as a string, defaulting to
 * empty.
 */
package kr.go.mw.Dto;

import java.io.Serializable;

public class Search_Info implements Serializable{
    public int type = 0;
    public String name = "";
    public String address = "";
    public double lat = 0; //위도
    public double lon = 0; //경도
    public String emogcode = "";
    public String emogtag = "";
    public String distance = "";
}
