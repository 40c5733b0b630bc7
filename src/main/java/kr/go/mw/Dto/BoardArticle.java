/*
 * Holds one board article as strings that default to empty, plus files, an initially empty list of
 * untyped objects.
 */
package kr.go.mw.Dto;

import java.util.ArrayList;

public class BoardArticle {
    public String brdctsno = "";
    public String brdclsname = "";
    public String subject = "";
    public String viewcnt = "";
    public String fileuuid = "";
    public String resDte = "";
    public String contents = "";
    public ArrayList<Object> files = new ArrayList<>();
}
