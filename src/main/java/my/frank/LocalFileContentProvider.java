/*
 * Opens files from the app's private files directory as read-only descriptors, using the URI path
 * as a path under that directory. openAssetFile builds the file from that path, and isInFilesDir
 * resolves both paths canonically and rejects any file that does not lie beneath the directory.
 * The other provider operations only return 0 or null.
 */
package my.Frank;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

/**
 * A content provider for files in the app's private files directory.
 */
public class LocalFileContentProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Gets a local file.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The decoded URI path is appended to the files directory path.
        File file = new File(getContext().getFilesDir().getPath()+uri.getPath());
        // A path such as "/../other" resolves outside the directory and is reported as not found.
        // The directory itself is rejected as well, since a separator must follow the base.
        if (!isInFilesDir(file)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file is always opened read-only, whatever the mode argument asks for.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
        // Offset 0 with UNKNOWN_LENGTH exposes the whole file from its start.
        return new AssetFileDescriptor(pfd,0,AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private boolean isInFilesDir(File file) {
        try {
            String base = getContext().getFilesDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator stops a sibling directory whose name only begins with the same
            // text from passing the prefix test.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            // If the canonical paths cannot be resolved, the file counts as outside, so
            // openAssetFile throws FileNotFoundException.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
