/*
 * Name and code pair with a checked flag that the constructor always resets to false.
 */
package kr.go.mw.Dto;

public class CheckableNameCode {
    public String name = "\uc804\uccb4";
    public String code = "0";
    public boolean checked = false;

    public CheckableNameCode(String name, String code) {
        this.name = name;
        this.code = code;
        this.checked = false;
    }
}
