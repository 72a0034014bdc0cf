// Stand-in for the text reader module's com.zenribex.txtviewer.db.BookList: the book record
// handed to ReadActivity.
package com.zenribex.txtviewer.db;

public class BookList {
    private int id;
    private String bookname;
    private String bookpath;

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }
}
