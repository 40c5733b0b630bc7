package kr.go.mw.Dto;

/**
 * Plain holder; fields default to empty strings rather than null.
 */
public class CarInfo
{
    //EMOGDESC,CARSEQUENCE, CARTYPENAME, tel
    public String emogdesc = "";           //병원명
    public String carsequence = "";
    public String cartypename = "";
    public String tel = "";                //전화번호
}
