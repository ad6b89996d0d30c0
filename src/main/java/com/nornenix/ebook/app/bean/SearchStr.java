/*
 * One search word kept as a LitePal row.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A book name offered as a search word (table). */
public class SearchStr extends DataSupport {
    private String str;

    public String getStr() { return str; }

    /**
     * Declaring the one-argument constructor removes Java's default one, so this empty constructor
     * keeps no-argument creation possible.
     */
    public SearchStr() { }

    public SearchStr(String str) { this.str = str; }
}
