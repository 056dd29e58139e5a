/*
 * Gson target for one page of book results: the entries under "book_list" plus "last_index" and
 * "Pagination" values, both kept as strings, along with result and message.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BooksAndMagazinesData {
    @SerializedName("last_index")
    private String lastIndex;

    /**
     * The capital P matches the JSON key exactly, since Gson compares key names case-sensitively.
     */
    @SerializedName("Pagination")
    private String Pagination;

    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    @SerializedName("book_list")
    private ArrayList<RecommendedBookList> bookList;

    public String getLastIndex() {
        return lastIndex;
    }

    public String getPagination() {
        return Pagination;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<RecommendedBookList> getBookList() {
        return bookList;
    }
}
