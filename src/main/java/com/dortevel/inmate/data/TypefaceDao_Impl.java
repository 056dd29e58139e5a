/*
 * Implements TypefaceDao against the given RoomDatabase. Inserts go through one insertion adapter
 * built in the constructor, and both reads run SQL on the font table and copy the id and name
 * columns into new FontTypeface objects. Once a query has returned its cursor, a finally block
 * closes the cursor and releases the pooled statement, whether the mapping succeeds or throws.
 */
package com.dortevel.inmate.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortevel.inmate.bean.FontTypeface;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TypefaceDao_Impl implements TypefaceDao {
    private final RoomDatabase __db;
    // Built once per DAO and reused for every insert; it prepares the SQL from createQuery and
    // calls bind for each entity.
    private final EntityInsertionAdapter __insertionAdapterOfFontTypeface;

    public TypefaceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFontTypeface = new EntityInsertionAdapter<FontTypeface>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement, so the insert throws
                // instead of replacing or skipping the row.
                return "INSERT OR ABORT INTO `font`(`id`,`name`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FontTypeface value) {
                if (value.getFontId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFontId());
                }
                if (value.getFontName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFontName());
                }
            }
        };
    }

    @Override
    public void insertTypefaceData(FontTypeface fontTypeface) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
        // back while the exception still propagates.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFontTypeface.insert(fontTypeface);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<FontTypeface> getTypefaceList() {
        final String _sql = "SELECT * FROM font";
        // The pooled statement, taken here with zero arguments, is given back by release in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once; a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfFontId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFontName = _cursor.getColumnIndexOrThrow("name");
            // Sized to the row count; an empty table yields an empty list, not null.
            final List<FontTypeface> _result = new ArrayList<FontTypeface>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FontTypeface _item;
                _item = new FontTypeface();
                final String _tmpFontId;
                _tmpFontId = _cursor.getString(_cursorIndexOfFontId);
                _item.setFontId(_tmpFontId);
                final String _tmpFontName;
                _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
                _item.setFontName(_tmpFontName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public FontTypeface getFontTypeface(String font_id) {
        final String _sql = "SELECT * FROM font WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL, and "id = NULL" matches no row in SQL, so the method then
        // returns null.
        if (font_id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, font_id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfFontId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFontName = _cursor.getColumnIndexOrThrow("name");
            final FontTypeface _result;
            // Only the first matching row is mapped, any further matches are ignored, and no match
            // gives null.
            if(_cursor.moveToFirst()) {
                _result = new FontTypeface();
                final String _tmpFontId;
                _tmpFontId = _cursor.getString(_cursorIndexOfFontId);
                _result.setFontId(_tmpFontId);
                final String _tmpFontName;
                _tmpFontName = _cursor.getString(_cursorIndexOfFontName);
                _result.setFontName(_tmpFontName);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
