/*
 * A plain holder for one comment: its text, a datetime kept as a string, and the writer's name and
 * avatar in a nested bean. Nothing is parsed or checked, so the datetime keeps whatever format it
 * was given.
 */
package com.nornenix.ebook.app.bean;

/** A comment on a book, with its writer. */
public class BookComment {
    private String content;
    private String datetime;
    private UserNameBean user;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDatetime() { return datetime; }
    public void setDatetime(String datetime) { this.datetime = datetime; }
    public UserNameBean getUser() { return user; }
    public void setUser(UserNameBean user) { this.user = user; }

    /**
     * Static nested, so it can be built without a BookComment. A comment whose user was never set
     * returns null from getUser().
     */
    public static class UserNameBean {
        private String name;
        private String avatar;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
    }
}
