package kr.go.mw.Dto;

import java.util.ArrayList;

/**
 * One hospital row in a list, with bed data shown only when detail_visible is set.
 */
public class HospitalSummary {

    public boolean detail_visible = false;//상세 보일 것인지
    public String tel = "";         //전화번호
    public String emogcode = "";    //병원코드
    public String emogdesc = "";    //병원명
    public String emogaddr = "";    //병원주소
    public String hotLine = "";     //핫라인
    /**
     * Counts and flags are strings defaulting to "0".
     */
    public String emogrtbd = "0";   //응급실가용침대수
    public String rtmSndDtmStr = "0";   //전송 스트링
    public String bedInfoValidYn = "0";   //가용침대 유효성메시지여부
    public String dpTxt = "0";

    public double lat = 0; //위도
    public double lon = 0; //경도
    /**
     * 999999 stands in for an unknown distance, so when sorting by distance, rows without a
     * location sort after real ones.
     */
    public double distance = 999999; //거리

    public ArrayList<CodeValue> ltmDataList = new ArrayList<CodeValue>();
    public boolean setbed = false;
}
