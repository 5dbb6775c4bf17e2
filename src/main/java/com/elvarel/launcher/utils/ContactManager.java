package com.elvarel.launcher.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a contact picked from the contacts provider. Each method takes the picked contact's URI;
 * a null URI or a missing row gives null.
 */
public class ContactManager {

    /**
     * The photo of contact id is cached as cacheDir/FILE_PREFIX + id.
     */
    public static final String FILE_PREFIX = "contact_photo_";

    public static String retrieveContactID(Context context, Uri uri) {
        return readColumn(context, uri, ContactsContract.Contacts._ID, null, null);
    }

    public static String getContactName(Context context, Uri uri) {
        return readColumn(context, uri, ContactsContract.Contacts.DISPLAY_NAME, null, null);
    }

    /**
     * The first phone number of the contact, from its phone rows.
     */
    public static String retrieveContactNumber(Context context, Uri uri) {
        String id = retrieveContactID(context, uri);
        if (id == null) {
            return null;
        }
        return readColumn(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id});
    }

    /**
     * Writes the contact's photo, when it has one, to the cache file that PadActivity and the
     * service load.
     */
    public static void retrieveContactPhoto(Context context, Uri uri) {
        String id = retrieveContactID(context, uri);
        if (id == null) {
            return;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri)) {
            if (in == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), FILE_PREFIX + id))) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readColumn(Context context, Uri uri, String column, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
