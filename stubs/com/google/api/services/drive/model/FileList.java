// Local stand-in for the Google Drive API v3 client (google-api-services-drive): one page of a files().list() answer.
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class FileList extends GenericJson {
    @Key
    private java.util.List<File> files;

    @Key
    private String nextPageToken;

    public java.util.List<File> getFiles() {
        return files;
    }

    public FileList setFiles(java.util.List<File> files) {
        this.files = files;
        return this;
    }

    /** Null on the last page. */
    public String getNextPageToken() {
        return nextPageToken;
    }

    public FileList setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }
}
