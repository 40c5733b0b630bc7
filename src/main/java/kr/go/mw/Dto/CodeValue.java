/*
 * Four-string record; its only constructor sets every field, so the empty defaults are always
 * overwritten.
 */
package kr.go.mw.Dto;

public class CodeValue
{

    public String stdVal = "";
    public String cdNm = "";
    public String code = "";
    public String rtmVal = "";

    public CodeValue(String stdVal, String cdNm, String code, String rtmVal) {
        this.stdVal = stdVal;
        this.cdNm = cdNm;
        this.code = code;
        this.rtmVal = rtmVal;
    }
}
