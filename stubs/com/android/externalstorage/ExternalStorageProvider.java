// Stand-in for the system's storage documents provider (authority com.android.externalstorage.documents),
// which serves the document tree an app was granted with ACTION_OPEN_DOCUMENT_TREE. It is the host's
// part, not the app's: the host (a test) registers it and adds the volumes it serves. A plain form:
// it lists, describes and deletes the files under each volume's root; document ids are
// "<volume>:<relative path>".
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final Map<String, File> volumes = new HashMap<>();

    /** Serves the volume's root and returns the tree URI the system's picker would give for it. */
    public static Uri addVolume(String volume, File root) {
        volumes.put(volume, root);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume + ":");
    }

    private static File file(String documentId) {
        int colon = documentId.indexOf(':');
        return new File(volumes.get(documentId.substring(0, colon)), documentId.substring(colon + 1));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document's row, or its children's rows for a .../children URI. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) projection = new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        if (uri.getPath().endsWith("/children")) {
            String[] names = file(documentId).list();
            for (String name : names == null ? new String[0] : names)
                addRow(cursor, documentId.endsWith(":") ? documentId + name : documentId + "/" + name);
        } else if (file(documentId).exists()) {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            String column = cursor.getColumnName(i);
            if (Document.COLUMN_DOCUMENT_ID.equals(column)) row[i] = documentId;
            else if (Document.COLUMN_DISPLAY_NAME.equals(column)) row[i] = file.getName();
            else if (Document.COLUMN_MIME_TYPE.equals(column)) row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
            else if (Document.COLUMN_FLAGS.equals(column)) row[i] = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE;
            else if (Document.COLUMN_SIZE.equals(column)) row[i] = file.length();
            else if (Document.COLUMN_LAST_MODIFIED.equals(column)) row[i] = file.lastModified();
        }
        cursor.addRow(row);
    }

    /** DocumentsContract.deleteDocument comes here as method "android:deleteDocument", extra "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("android:deleteDocument".equals(method)) {
            Uri uri = extras.getParcelable("uri");
            if (!file(DocumentsContract.getDocumentId(uri)).delete())
                throw new IllegalStateException("Failed to delete " + uri);
            return new Bundle();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
