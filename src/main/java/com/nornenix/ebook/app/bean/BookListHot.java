/*
 * A serializable summary of one book list and its creator. The counts and the creation time are
 * strings, so callers must parse novel_num, mark_num and bad_num themselves and handle text that
 * is not numeric.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** A book list as listed by the server. */
public class BookListHot implements Serializable {
    private String id;
    private String name;
    private String cover;
    private String intro;
    private UserNameBean user;
    private String novel_num;
    private String mark_num;
    private String bad_num;
    private String create_time;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCover() { return cover; }
    public String getIntro() { return intro; }
    public UserNameBean getUser() { return user; }
    public String getNovel_num() { return novel_num; }
    public String getMark_num() { return mark_num; }
    public String getBad_num() { return bad_num; }
    public String getCreate_time() { return create_time; }

    /**
     * Separate from BookComment's user type, and Serializable so the enclosing object can be
     * serialized whole.
     */
    public static class UserNameBean implements Serializable {
        private String name;
        private String avatar;

        public String getName() { return name; }
        public String getAvatar() { return avatar; }
    }
}
