/*
 * Turns a content or file Uri into a filesystem path string where it can. Document Uris from the
 * external-storage, downloads and media providers are resolved from their document id. Other
 * content Uris are queried for the DATA column through getDataColumn, and file Uris give their
 * path directly. Anything else returns null.
 */
package com.beltavia.Extra;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Ids here take the form kind:value; for example image:42 gives split[0] image and
            // split[1] 42, and the branches below read both parts.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: prefix carries the path itself, so the first four characters are cut off.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                return getDataColumn(context, Uri.parse("content://downloads/public_downloads/" + docId), null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Audio is the table used for any kind other than image or video.
                Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                // Selects the row by its _ID, with the value part of the document id as the
                // argument.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A document Uri from any other provider also ends up here.
        return null;
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // This gives null when the query returns no rows or has no DATA column.
            return cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
