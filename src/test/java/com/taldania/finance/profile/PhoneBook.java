package com.taldania.finance.profile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts as the run fills them: each row a name and a number, looked up by its uri. */
public class PhoneBook extends ContentProvider {

    private static final List<String[]> ROWS = new ArrayList<>();

    /** Fills the phone book and returns the uri the contact picker hands back for each entry. */
    static Uri[] fill(String... nameNumber) {
        ROWS.clear();
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
        Uri[] uris = new Uri[nameNumber.length / 2];
        for (int k = 0; k < uris.length; k++) {
            ROWS.add(new String[]{nameNumber[2 * k], nameNumber[2 * k + 1]});
            uris[k] = ContentUris.withAppendedId(Phone.CONTENT_URI, k);
        }
        return uris;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String[] row = ROWS.get((int) ContentUris.parseId(uri));
        Object[] values = new Object[projection.length];
        for (int k = 0; k < projection.length; k++) {
            values[k] = Phone.NUMBER.equals(projection[k]) ? row[1] : row[0];
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
