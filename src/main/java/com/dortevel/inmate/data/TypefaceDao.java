/*
 * Declares Room operations on the font table: insert one FontTypeface, read every row, or read the
 * row whose id matches.
 */
package com.dortevel.inmate.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.dortevel.inmate.bean.FontTypeface;

import java.util.List;

@Dao
public interface TypefaceDao {
    @Insert
    void insertTypefaceData(FontTypeface fontTypeface);

    @Query("SELECT * FROM font")
    List<FontTypeface> getTypefaceList();

    @Query("SELECT * FROM font WHERE id = :id")
    FontTypeface getFontTypeface(String id);
}
