/*
 * Keeps the three calendar tables as lists of column maps. Query, update and delete all go through
 * select, which filters by an id in the path and by equality terms. Insert gives each new row the
 * next id from one counter shared by every table.
 */
package com.evvotec.rili.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's calendar provider (authority CalendarContract.AUTHORITY) under
 * Robolectric: the calendars, events and reminders tables kept in memory. Paths are
 * "/table" or "/table/id"; query parameters (the sync-adapter ones) are accepted and ignored.
 * Selections are terms "column=?" or "column=value" joined by " AND ".
 */
public class CalendarProviderStub extends ContentProvider {

    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        mTables.put("calendars", new ArrayList<Map<String, Object>>());
        mTables.put("events", new ArrayList<Map<String, Object>>());
        mTables.put("reminders", new ArrayList<Map<String, Object>>());
        return true;
    }

    private List<Map<String, Object>> table(Uri uri) {
        List<Map<String, Object>> rows = mTables.get(uri.getPathSegments().get(0));
        if (rows == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rows;
    }

    // The rows of the URI's table that match its id (if any) and the selection.
    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (uri.getPathSegments().size() > 1) {
            columns.add("_id");
            values.add(uri.getLastPathSegment());
        }
        if (selection != null && selection.trim().length() > 0) {
            int arg = 0;
            // The selection is not run as SQL as the real provider runs it: each term is only
            // split at its first "=", with parentheses and quotes dropped, and compared as text
            // with String.valueOf of the stored value.
            for (String term : selection.split("(?i)\\s+AND\\s+")) {
                String[] parts = term.replace("(", "").replace(")", "").split("=", 2);
                if (parts.length != 2) {
                    throw new IllegalArgumentException("Unsupported selection " + selection);
                }
                String value = parts[1].trim();
                columns.add(parts[0].trim());
                values.add("?".equals(value) ? args[arg++] : value.replace("'", ""));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : table(uri)) {
            boolean match = true;
            for (int i = 0; i < columns.size() && match; i++) {
                match = values.get(i).equals(String.valueOf(row.get(columns.get(i))));
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // sortOrder is ignored, unlike the real provider, so rows always come back in insertion
        // order.
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        if (projection == null) {
            Set<String> all = new LinkedHashSet<>();
            for (Map<String, Object> row : table(uri)) {
                all.addAll(row.keySet());
            }
            projection = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new HashMap<>();
        long id = mNextId++;
        row.put("_id", id);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        table(uri).add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        for (Map<String, Object> row : rows) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright. The real provider, for a caller that is not a sync adapter,
        // only marks a deleted event as deleted.
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        Iterator<Map<String, Object>> it = table(uri).iterator();
        while (it.hasNext()) {
            if (rows.contains(it.next())) {
                it.remove();
            }
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
