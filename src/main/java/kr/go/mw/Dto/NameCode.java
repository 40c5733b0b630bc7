/*
 * Plain name and code string pair, both set by its only constructor.
 */
package kr.go.mw.Dto;

public class NameCode {
    public String name = "";
    public String code = "";

    public NameCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
