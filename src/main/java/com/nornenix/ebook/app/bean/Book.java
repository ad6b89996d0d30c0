/*
 * Book and all its nested parts are Serializable, so a whole book can go through Java
 * serialization, e.g. as an Intent extra. Each nested bean holds one slice of the book: novel has
 * id, name, cover and intro, last has the latest chapter, and source has a site name. Adapters
 * read through two levels, as in book.getNovel().getName(). Any part that is never set stays null.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** A book as the server sends it (novel/author/category/last/source/data/url), plus the book city's list fields. */
public class Book implements Serializable {
    /**
     * The novel's id is the key SearchResultAdapter uses to look the book up on the shelf.
     */
    private NovelNameBean novel;
    private AuthorNameBean author;
    private CategoryNameBean category;
    private LastNameBean last;
    private DataNameBean data;
    private SourceNameBean source;
    private UrlNameBean url;
    /**
     * A plain int, so it reads 0 when never set.
     */
    private int bookType;
    /**
     * categoryId, bookTitle and bookBarColor are kept as strings and never parsed here, so the
     * color's format is up to whoever reads it.
     */
    private String categoryId;
    private String bookTitle;
    private String bookBarColor;

    public NovelNameBean getNovel() { return novel; }
    public void setNovel(NovelNameBean novel) { this.novel = novel; }
    public AuthorNameBean getAuthor() { return author; }
    public void setAuthor(AuthorNameBean author) { this.author = author; }
    public CategoryNameBean getCategory() { return category; }
    public void setCategory(CategoryNameBean category) { this.category = category; }
    public LastNameBean getLast() { return last; }
    public void setLast(LastNameBean last) { this.last = last; }
    public DataNameBean getData() { return data; }
    public void setData(DataNameBean data) { this.data = data; }
    public SourceNameBean getSource() { return source; }
    public void setSource(SourceNameBean source) { this.source = source; }
    public UrlNameBean getUrl() { return url; }
    public void setUrl(UrlNameBean url) { this.url = url; }
    public int getBookType() { return bookType; }
    public void setBookType(int bookType) { this.bookType = bookType; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getBookTitle() { return bookTitle; }
    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }
    public String getBookBarColor() { return bookBarColor; }
    public void setBookBarColor(String bookBarColor) { this.bookBarColor = bookBarColor; }

    /**
     * The core facts of the book. cover goes unchanged to ImageLoaderHelper.loadCover, and intro
     * fills the summary line in search results.
     */
    public static class NovelNameBean implements Serializable {
        private String id;
        private String name;
        private String cover;
        private String intro;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public String getIntro() { return intro; }
        public void setIntro(String intro) { this.intro = intro; }
    }

    public static class AuthorNameBean implements Serializable {
        private String name;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    public static class CategoryNameBean implements Serializable {
        private String id;
        private String name;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * The latest chapter's oid, name and time, all strings; time is not parsed here.
     */
    public static class LastNameBean implements Serializable {
        private String oid;
        private String name;
        private String time;

        public String getOid() { return oid; }
        public void setOid(String oid) { this.oid = oid; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
    }

    /**
     * Has no fields, so an instance carries nothing beyond being non-null.
     */
    public static class DataNameBean implements Serializable {
    }

    /**
     * Only a getter exists, so sitename is never set by the code shown here.
     */
    public static class SourceNameBean implements Serializable {
        private String sitename;

        public String getSitename() { return sitename; }
    }

    /**
     * Has no fields, so an instance carries nothing beyond being non-null.
     */
    public static class UrlNameBean implements Serializable {
    }
}
