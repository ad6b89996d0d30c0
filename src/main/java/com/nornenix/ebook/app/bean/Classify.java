/*
 * Plain value holder for one category or section, with id, name, key, pic, num and categoryType;
 * Serializable, so a whole instance can be passed through Java serialization.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** A book category (category.html) or a book city section. */
public class Classify implements Serializable {
    private String id;
    private String name;
    /**
     * pic and num have getters but no setters, so only code that writes the fields directly can
     * fill them; otherwise they read as null.
     */
    private String pic;
    private String num;
    private String key;
    private int categoryType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPic() { return pic; }
    public String getNum() { return num; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public int getCategoryType() { return categoryType; }
    public void setCategoryType(int categoryType) { this.categoryType = categoryType; }
}
