/*
 * Holds the signed-in user's name, pwd, userid and avatar as a LitePal row, so they persist in the
 * database between launches.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** The signed-in user (table). */
public class User extends DataSupport {
    private String name;
    private String pwd;
    private String userid;
    private String avatar;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
