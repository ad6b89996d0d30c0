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

    public static class InfoNameBean {
        private NovelNameBean novel;
        private AuthorNameBean author;
        private CategoryNameBean category;
        private LastNameBean last;
        private DataNameBean data;
        private SourceNameBean source;
        private UrlNameBean url;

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
    }
}
