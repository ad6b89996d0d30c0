package com.nornenix.ebook.app.bean;

/** One entry of a book list's detail: the book under "info". */
public class BookListDetail {
    private InfoNameBean info;

    public InfoNameBean getInfo() { return info; }
    public void setInfo(InfoNameBean info) { this.info = info; }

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

        public static class NovelNameBean {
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

        public static class AuthorNameBean {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }

        public static class CategoryNameBean {
            private String id;
            private String name;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }

        public static class LastNameBean {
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

        public static class DataNameBean {
        }

        public static class SourceNameBean {
            private String sitename;

            public String getSitename() { return sitename; }
            public void setSitename(String sitename) { this.sitename = sitename; }
        }

        public static class UrlNameBean {
        }
    }
}
