// Local stand-in for the Google Drive API v3 client (google-api-services-drive): the scopes the app asks for.
package com.google.api.services.drive;

public class DriveScopes {
    /** See, edit, create, and delete all of your Google Drive files. */
    public static final String DRIVE = "https://www.googleapis.com/auth/drive";
}
