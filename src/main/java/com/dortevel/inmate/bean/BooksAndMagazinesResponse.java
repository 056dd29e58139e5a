/*
 * Outer reply for the book and magazine list, pairing the "response" status with the raw "data"
 * element that getBooksAndMagazinesData converts on demand.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class BooksAndMagazinesResponse {
    @SerializedName("response")
    private Response response;

    @SerializedName("data")
    private JsonElement booksAndMagazinesDataJson;

    private BooksAndMagazinesData booksAndMagazinesData;

    public Response getResponse() {
        return response;
    }

    public JsonElement getBooksAndMagazinesDataJson() {
        return booksAndMagazinesDataJson;
    }

    /**
     * Builds a new BooksAndMagazinesData from the stored element each time it is called. If "data"
     * is missing or JSON null, it returns null.
     */
    public BooksAndMagazinesData getBooksAndMagazinesData() {
        return booksAndMagazinesData = new Gson().fromJson(booksAndMagazinesDataJson, BooksAndMagazinesData.class);
    }
}
