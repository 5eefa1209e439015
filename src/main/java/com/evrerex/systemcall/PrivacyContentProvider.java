/*
 * Keeps string key/value pairs in an in-memory synchronized map inside a ContentProvider reached
 * through one fixed content URI, so values written through the content resolver can be read back
 * through it. The static helpers putString, getString and query wrap resolver calls. insert hands
 * off to update, which stores each ContentValues entry, or the key/value query parameters of the
 * URI when there are no values. query answers with a one-row MatrixCursor whose columns are the
 * requested keys. onCreate hands the provider's context to PrivacyUtils, which the other classes
 * use to reach this provider; the map itself is never written to storage.
 */
package com.evrerex.systemcall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrivacyContentProvider extends ContentProvider {
    /**
     * Every static helper addresses this URI; query and update fall back to its "key" (and
     * "value") query parameters only when no projection or values are given.
     */
    private static Uri AUTHORITIES_URI = Uri.parse("content://com.levelinfinite.pgame");
    /**
     * Update never stores a null value but removes the key instead, so any key present here maps
     * to a non-null string.
     */
    private Map<String, String> cacheMap = Collections.synchronizedMap(new HashMap<String, String>());

    public PrivacyContentProvider() {
    }

    @Override
    public boolean onCreate() {
        Log.e("providertest", "provider create " + this.toString());
        // Android creates the provider at app start, before any other component runs.
        PrivacyUtils.setContext(getContext());
        // Returning true reports a successful load to Android, so the provider stays available to
        // resolver calls.
        return true;
    }

    /**
     * Sends a single-entry ContentValues through insert; insert here always returns null, so the
     * returned Uri is null whenever the call reaches this provider.
     */
    public static Uri putString(Context context, String key, String value) {
        ContentValues values = new ContentValues(1);
        values.put(key, value);
        return context.getContentResolver().insert(AUTHORITIES_URI, values);
    }

    /**
     * Reads column 0 of the first row; a null cursor, an empty cursor or an empty cell all give
     * defaultColumnValue. For example, an uncached "model" yields a row holding null, so the
     * default is returned.
     */
    public static String getString(Context context, String key, String defaultColumnValue) {
        String value = defaultColumnValue;
        Cursor cursor = PrivacyContentProvider.query(context, key);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String columnValue = cursor.getString(0);
                if (!TextUtils.isEmpty(columnValue)) {
                    value = columnValue;
                }
            }
            // Closed whether or not a row was found, so a miss does not leak the cursor.
            cursor.close();
        }

        return value;
    }

    /**
     * Each vararg key becomes one projection column, which the provider's query answers with that
     * key's cached value.
     */
    public static Cursor query(Context context, String... projection) {
        return context.getContentResolver().query(AUTHORITIES_URI, projection, null, null, null);
    }

    /**
     * Since no null values are stored, a present key always returns a non-null string and
     * defaultValue is returned only for absent keys.
     */
    protected String getValue(String key, String defaultValue) {
        if (cacheMap.containsKey(key))
            return cacheMap.get(key);
        return defaultValue;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Log.d("providertest", "query in " + this.toString() + " data: " + cacheMap.toString());
        // A null or empty projection both count as zero columns and take the URI-parameter path
        // below.
        int columnCount = projection == null ? 0 : projection.length;
        if (columnCount > 0) {
            String[] columnValues = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Missing keys give null cells, so the row keeps exactly one cell per requested
                // column.
                columnValues[i] = getValue(projection[i], null);
            }
            return createCursor(projection, columnValues);
        } else {
            // With no projection the key comes from "?key=..."; an empty or absent key skips the
            // lookup and gives a cursor with no row.
            String columnKey = uri.getQueryParameter("key");
            String columnValue = !TextUtils.isEmpty(columnKey) ? getValue(columnKey, null) : null;
            return createSingleCursor(columnKey, columnValue);
        }
    }

    /**
     * 创建单条数据返回对象
     */
    protected Cursor createSingleCursor(String columnKey, String columnValue) {
        // The row is added only for a non-empty value, so a miss returns an empty cursor and
        // getString falls back to its default.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{columnKey}, 1);
        if (!TextUtils.isEmpty(columnValue))
            matrixCursor.addRow(new Object[]{columnValue});

        return matrixCursor;
    }

    /**
     * 创建多条数据返回对象
     */
    protected Cursor createCursor(String[] columnKeys, String[] columnValues) {
        // Always exactly one row, even when every value is null.
        MatrixCursor cursor = new MatrixCursor(columnKeys, 1);
        cursor.addRow(columnValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("providertest", "insert in " + this.toString() + " data: " + cacheMap.toString());
        // Insert and update share one storage path; update ignores selection and selectionArgs.
        update(uri, values, null, null);
        Log.d("providertest", "insert after " + this.toString() + " data: " + cacheMap.toString());
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //如果传入selection值则取url的key进行操作
        if (selection != null)
            selection = uri.getQueryParameter("key");
        //如果key非空则删除该值，否则返回0条数据删除
        if (!TextUtils.isEmpty(selection)) {
            // Returns 1 whenever a key is given, whether or not it was present in the map.
            cacheMap.remove(selection);
            return 1;
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        //如果values值不为空则对n条数据缓存
        if (values != null && values.size() > 0) {
            // Each value is cast to String, so a non-String entry such as an Integer throws
            // ClassCastException partway through, after earlier entries are already stored.
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                String key = entry.getKey();
                String value = (String) entry.getValue();
                //如果值非空则对数据进行缓存，否则删除该值
                if (!TextUtils.isEmpty(key)) {
                    // A null value removes the key rather than storing null, keeping the map free
                    // of null values.
                    if (value != null)
                        cacheMap.put(key, value);
                    else
                        cacheMap.remove(key);
                }
            }
        } else { //不存在需要更新数值则直接保存
            // URI form "?key=k&value=v"; a missing value parameter removes k, and an empty key
            // changes nothing.
            String key = uri.getQueryParameter("key");
            String value = uri.getQueryParameter("value");
            if (!TextUtils.isEmpty(key)) {
                if (value != null)
                    cacheMap.put(key, value);
                else
                    cacheMap.remove(key);
            }
        }

        // Returns 0 regardless of how many entries were stored or removed.
        return 0;
    }
}
