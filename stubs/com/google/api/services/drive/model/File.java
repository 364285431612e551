// Local stand-in for the Google Drive API v3 client (google-api-services-drive): a Drive file's metadata, kept as
// JSON next to its content in the local Drive folder (see com.google.api.services.drive.Drive).
package com.google.api.services.drive.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class File extends GenericJson {
    @Key
    private String id;

    @Key
    private String name;

    @Key
    private String mimeType;

    @Key
    private java.util.List<String> parents;

    @Key
    private DateTime modifiedTime;

    @Key
    private Boolean trashed;

    @Key @JsonString
    private Long size;

    @Key @JsonString
    private Long quotaBytesUsed;

    @Key
    private String webViewLink;

    @Key
    private String thumbnailLink;

    @Key
    private String iconLink;

    @Key
    private String folderColorRgb;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public java.util.List<String> getParents() {
        return parents;
    }

    public File setParents(java.util.List<String> parents) {
        this.parents = parents;
        return this;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public File setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime = modifiedTime;
        return this;
    }

    public Boolean getTrashed() {
        return trashed;
    }

    public File setTrashed(Boolean trashed) {
        this.trashed = trashed;
        return this;
    }

    /** Size of the content in bytes; null for folders. */
    public Long getSize() {
        return size;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public Long getQuotaBytesUsed() {
        return quotaBytesUsed;
    }

    public File setQuotaBytesUsed(Long quotaBytesUsed) {
        this.quotaBytesUsed = quotaBytesUsed;
        return this;
    }

    public String getWebViewLink() {
        return webViewLink;
    }

    public File setWebViewLink(String webViewLink) {
        this.webViewLink = webViewLink;
        return this;
    }

    /**
     * Unlike the Drive client's File, this stub has no setters for thumbnailLink, iconLink or
     * folderColorRgb, and it declares only a few of the real class's many metadata fields.
     */
    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    /** The folder's colour as an RGB hex string; null when it has none. */
    public String getFolderColorRgb() {
        return folderColorRgb;
    }
}
