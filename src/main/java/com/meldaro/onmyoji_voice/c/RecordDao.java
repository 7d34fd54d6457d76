/*
 * Reads and writes the favorite and follow tables through RecordDatabaseHelper; favorites are
 * keyed by pid and follows by name. Write methods open the writable database and close it when
 * done. Query methods read through getReadableDatabase and close only their cursors. List methods
 * return rows newest first, with the stored epoch-seconds time turned into a formatted string.
 */
package com.meldaro.onmyoji_voice.c;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldaro.onmyoji_voice.b.RecordDatabaseHelper;
import com.meldaro.onmyoji_voice.model.CachedVoice;
import com.meldaro.onmyoji_voice.model.DownloadedVoice;
import com.meldaro.onmyoji_voice.model.ShikigamiListResponse.ShikigamiEntry;
import com.meldaro.onmyoji_voice.model.VoiceBase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDao implements Serializable {
    private RecordDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public RecordDao(Context c) {
        dbHelper = new RecordDatabaseHelper(c);
    }

    /**
     * dbTime holds seconds since the epoch, as stored by strftime('%s','now'). Appending "000"
     * turns it into milliseconds for Date, so "1500" becomes 1500000 ms. Null, empty or the text
     * "null" gives an empty string. A null or empty format falls back to yyyy-MM-dd HH:mm:ss,
     * rendered in the device's default time zone.
     */
    private String formatTime(String dbTime, String format) {
        if (dbTime == null || dbTime.isEmpty() || dbTime.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // A value that isn't all digits makes Long.valueOf throw NumberFormatException.
        Long time = Long.valueOf(dbTime + "000");
        return formatter.format(new Date(time));
    }

    public void openDatabase() {
        dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Deleting any row with the same pid first keeps at most one favorite per pid and gives the
     * re-added entry a new, higher id, so it lists first.
     */
    public void insertFavorite(ShikigamiEntry entry, String sort) {
        if (isFavorited(entry.getPid()))
            deleteFavorite(entry.getPid());
        // opened after the delete, which closes the shared database
        database = dbHelper.getWritableDatabase();
        String sql = "insert into favorite(name,sort,uid,pid,time) values(?, ?, ?, ?, strftime('%s','now'))";
        database.execSQL(sql, new Object[]{entry.getName(), sort, entry.getUid(), entry.getPid()});
        database.close();
    }

    public void insertFollow(String name, String cv) {
        if (isFollowed(name))
            deleteFollow(name);
        // opened after the delete, which closes the shared database
        database = dbHelper.getWritableDatabase();
        String sql = "insert into follow(name,face,time) values(?, ?, strftime('%s','now'))";
        database.execSQL(sql, new Object[]{name, cv});
        database.close();
    }

    /**
     * True when at least one favorite row has this pid: on a fresh cursor, moveToNext lands on the
     * first row if there is one.
     */
    public boolean isFavorited(int pid) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id , pid from favorite where pid = ?",
                new String[]{String.valueOf(pid)});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public boolean isFollowed(String name) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id , name from follow where name =?",
                new String[]{name});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * order by id desc puts the most recently inserted rows first. An empty table leaves
     * moveToFirst false, and an empty list is returned.
     */
    public List<VoiceBase> getFavorites() {
        List<VoiceBase> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id ,name,sort,uid,pid,time from favorite order by id desc ", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CachedVoice s = new CachedVoice();
                s.setId(cursor.getInt(0));
                s.setName(cursor.getString(1));
                // The sort column goes into letters, uid into index, pid into order and the
                // formatted time into url, so callers must read them from those fields.
                s.setLetters(cursor.getString(2));
                s.setIndex(cursor.getInt(3));
                s.setOrder(cursor.getInt(4));
                s.setUrl(formatTime(cursor.getString(5), null));
                list.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void deleteFavorite(int pid) {
        database = dbHelper.getWritableDatabase();
        String sql = "delete from favorite where pid=?";
        database.execSQL(sql, new Object[]{pid});
        database.close();
    }

    public void deleteFollow(String name) {
        database = dbHelper.getWritableDatabase();
        String sql = "delete from follow where name=?";
        database.execSQL(sql, new Object[]{name});
        database.close();
    }

    /**
     * Same pattern as getFavorites, for the follow table: face goes into cv and the formatted time
     * into url.
     */
    public List<VoiceBase> getFollows() {
        List<VoiceBase> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id as _id ,name,face,time from follow order by id desc ", null);
        //循环输出结果
        if (cursor != null && cursor.moveToFirst()) {
            do {
                DownloadedVoice s = new DownloadedVoice();
                s.setId(cursor.getInt(0));
                s.setName(cursor.getString(1));
                s.setCv(cursor.getString(2));
                s.setUrl(formatTime(cursor.getString(3), null));
                list.add(s);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
