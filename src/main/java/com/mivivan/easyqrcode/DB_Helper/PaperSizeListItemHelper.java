/*
 * Holds one paper size label, set by the constructor and read through getPapersize.
 */
package com.mivivan.easyqrcode.DB_Helper;

public class PaperSizeListItemHelper {
    String papersize;

    public PaperSizeListItemHelper(String papersize) {
        this.papersize = papersize;
    }

    public String getPapersize() {
        return papersize;
    }
}
