/*
 * One book-list entry. It reuses Book's nested part types, so the same reading code works on both,
 * e.g. getInfo().getNovel().getName(). Only getters exist, so nothing in this code sets the
 * fields, and they stay null unless filled from outside.
 */
package com.nornenix.ebook.app.bean;

import com.nornenix.ebook.app.bean.Book.AuthorNameBean;
import com.nornenix.ebook.app.bean.Book.CategoryNameBean;
import com.nornenix.ebook.app.bean.Book.DataNameBean;
import com.nornenix.ebook.app.bean.Book.LastNameBean;
import com.nornenix.ebook.app.bean.Book.NovelNameBean;
import com.nornenix.ebook.app.bean.Book.SourceNameBean;
import com.nornenix.ebook.app.bean.Book.UrlNameBean;

/** One entry of a book list's detail: the book under "info", in the parts of a Book. */
public class BookListDetail {
    private InfoNameBean info;

    public InfoNameBean getInfo() { return info; }

    /**
     * The same seven parts as Book, without the list fields and without setters. A null info makes
     * every getter chain fail at its first step.
     */
    public static class InfoNameBean {
        private NovelNameBean novel;
        private AuthorNameBean author;
        private CategoryNameBean category;
        private LastNameBean last;
        private DataNameBean data;
        private SourceNameBean source;
        private UrlNameBean url;

        public NovelNameBean getNovel() { return novel; }
        public AuthorNameBean getAuthor() { return author; }
        public CategoryNameBean getCategory() { return category; }
        public LastNameBean getLast() { return last; }
        public DataNameBean getData() { return data; }
        public SourceNameBean getSource() { return source; }
        public UrlNameBean getUrl() { return url; }
    }
}
