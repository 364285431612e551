/*
 * Supplies an attachment's bytes and size to the Google HTTP client by reading a content uri
 * through the app's ContentResolver. The Drive media uploader calls getInputStream for the body
 * and getLength for the size, and it may reopen the stream when it retries.
 */
package app.drive.upload

import android.content.Context
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.provider.OpenableColumns
import com.google.api.client.http.AbstractInputStreamContent
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class AttachmentInputStreamContent(private val context: Context, private val uri: Uri) :
    AbstractInputStreamContent("application/octet-stream") {
    override fun getInputStream(): InputStream {
        return try {
            // An unopenable uri fails the upload instead of sending an empty body.
            context.contentResolver.openInputStream(uri)
                ?: throw FileNotFoundException("Unable to open attachment")
        } catch (e: FileNotFoundException) {
            throw e
        }
    }

    override fun getLength(): Long {
        var length = 0L
        // A null cursor, or an empty cursor whose getLong throws CursorIndexOutOfBoundsException,
        // leaves the length at 0.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            length = try {
                cursor.getLong(sizeIndex)
            } catch (e: CursorIndexOutOfBoundsException) {
                0
            }
        }
        return length
    }

    override fun retrySupported(): Boolean {
        // Each getInputStream call opens a new stream from the resolver, so the body can be read
        // again from the start.
        return true
    }

}
