/*
 * Board post detail: the text fields default to empty, the Bitmap img starts null, and imglist
 * starts as an empty string list.
 */
package kr.go.mw.Dto;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BoardDetail {
    public String brdctsno = "";
    public String subject = "";
    public String contents = "";
    public String viewcnt = "";
    public String resDte = "";
    public String imgSrc = "";
    public Bitmap img = null;
    public ArrayList<String> imglist = new ArrayList<>();
}
