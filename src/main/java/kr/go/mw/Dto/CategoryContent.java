/*
 * Pairs a category string, which defaults to "0", with contents, which defaults to empty.
 */
package kr.go.mw.Dto;

public class CategoryContent {

    public String category = "0";

    public String contents = "";

}
