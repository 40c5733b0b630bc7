/*
 * Serializable record of one bed entry; every field is a string defaulting to empty.
 */
package kr.go.mw.Dto;

import java.io.Serializable;

public class BedStatus implements Serializable {
    public String name = "";
    public String cnt = "";
    public String holdyn = "";
    public String state = "";
    public String bedyn = "";
}
