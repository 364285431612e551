// Local stand-in for the Google Drive API v3 client (google-api-services-drive): no HTTP and no token; the Drive
// lives in a local folder. The folder: system property localDrive.dir, default <java.io.tmpdir>/localDrive, with one
// subfolder per account when the credential names one. Each Drive file is <id>.json (its metadata, written with the
// builder's JsonFactory) and, when it has content, <id>.content. "root" is the id of My Drive, "appDataFolder" the id
// of the app data folder.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers create, list, get, download and delete calls from files on disk instead of requests to
 * Drive. Files hands out request objects whose execute methods read and write the JSON metadata
 * while holding one static lock that all Drive instances share. List finds each file's space by
 * following its first parent up to root or appDataFolder. It then filters by a small parser of q,
 * sorts, and pages by offset.
 */
public class Drive {
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String ROOT_ID = "root";
    private static final String APP_DATA_FOLDER_ID = "appDataFolder";
    private static final Object LOCK = new Object();

    private final java.io.File dir;
    private final JsonFactory jsonFactory;

    Drive(Builder builder) {
        java.io.File base = new java.io.File(System.getProperty("localDrive.dir",
                new java.io.File(System.getProperty("java.io.tmpdir"), "localDrive").getPath()));
        String accountName = builder.credential instanceof GoogleAccountCredential
                ? ((GoogleAccountCredential) builder.credential).getSelectedAccountName() : null;
        dir = accountName == null ? base : new java.io.File(base, accountName);
        jsonFactory = builder.jsonFactory;
    }

    public Files files() {
        return new Files();
    }

    private java.io.File metadataFile(String id) {
        return new java.io.File(dir, id + ".json");
    }

    private java.io.File contentFile(String id) {
        return new java.io.File(dir, id + ".content");
    }

    private File read(String id) throws IOException {
        java.io.File metadata = metadataFile(id);
        if (!metadata.isFile()) {
            // A missing id throws FileNotFoundException here, where the real client throws
            // GoogleJsonResponseException with status 404; both are IOExceptions.
            throw new FileNotFoundException("File not found: " + id);
        }
        try (InputStream in = new FileInputStream(metadata)) {
            return jsonFactory.fromInputStream(in, StandardCharsets.UTF_8, File.class);
        }
    }

    private ArrayList<File> readAll() throws IOException {
        ArrayList<File> all = new ArrayList<>();
        java.io.File[] metadataFiles = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (metadataFiles != null) {
            for (java.io.File metadata : metadataFiles) {
                all.add(read(metadata.getName().substring(0, metadata.getName().length() - 5)));
            }
        }
        return all;
    }

    /** "drive" for files under My Drive, "appDataFolder" for files under the app data folder. */
    private String spaceOf(File file) throws IOException {
        for (int depth = 0; depth < 100 && file.getParents() != null && !file.getParents().isEmpty(); depth++) {
            String parent = file.getParents().get(0);
            if (ROOT_ID.equals(parent)) {
                return "drive";
            } else if (APP_DATA_FOLDER_ID.equals(parent)) {
                return APP_DATA_FOLDER_ID;
            }
            file = read(parent);
        }
        return "drive";
    }

    public class Files {
        public Create create(File content) {
            return new Create(content, null);
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public List list() {
            return new List();
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        /** Creates a file (a folder when its mime type is the folder type), with the media content when given. */
        public class Create {
            private final File content;
            private final AbstractInputStreamContent mediaContent;
            private MediaHttpUploader uploader;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            /** Every field is returned. */
            public Create setFields(String fields) {
                return this;
            }

            /**
             * Reports the upload's progress to its listener when the file is created: a direct upload of the content
             * to the in-memory MockHttpTransport of google-http-client (no network), after the local copy is made.
             */
            public MediaHttpUploader getMediaHttpUploader() {
                if (uploader == null && mediaContent != null) {
                    uploader = new MediaHttpUploader(mediaContent, new MockHttpTransport(), null)
                            .setDirectUploadEnabled(true);
                }
                return uploader;
            }

            public File execute() throws IOException {
                File file = new File();
                String id = UUID.randomUUID().toString().replace("-", "");
                file.setId(id);
                file.setName(content.getName() == null ? "Untitled" : content.getName());
                file.setParents(content.getParents() == null || content.getParents().isEmpty()
                        ? Collections.singletonList(ROOT_ID) : new ArrayList<>(content.getParents()));
                file.setTrashed(false);
                file.setModifiedTime(new DateTime(System.currentTimeMillis()));
                synchronized (LOCK) {
                    dir.mkdirs();
                    for (String parent : file.getParents()) {
                        if (!ROOT_ID.equals(parent) && !APP_DATA_FOLDER_ID.equals(parent)) {
                            read(parent);
                        }
                    }
                    if (mediaContent != null) {
                        java.io.File contentFile = contentFile(id);
                        try (InputStream in = mediaContent.getInputStream();
                             OutputStream out = new FileOutputStream(contentFile)) {
                            copy(in, out);
                        }
                        file.setMimeType(content.getMimeType() != null ? content.getMimeType()
                                : mediaContent.getType() != null ? mediaContent.getType() : "application/octet-stream");
                        file.setSize(contentFile.length());
                        file.setQuotaBytesUsed(contentFile.length());
                        // webViewLink is the file: URI of the local content rather than a browser
                        // link to Drive, and it is set only when content was uploaded.
                        file.setWebViewLink(contentFile.toURI().toString());
                    } else {
                        file.setMimeType(content.getMimeType() != null ? content.getMimeType() : "application/octet-stream");
                        file.setQuotaBytesUsed(0L);
                    }
                    try (OutputStream out = new FileOutputStream(metadataFile(id))) {
                        out.write(jsonFactory.toString(file).getBytes(StandardCharsets.UTF_8));
                    }
                }
                if (uploader != null) {
                    uploader.upload(new GenericUrl(contentFile(id).toURI().toURL()));
                }
                return file;
            }
        }

        /**
         * Lists the files that match q (terms joined by "and": mimeType, name (= != contains), trashed, 'id' in
         * parents) in the given spaces, sorted by orderBy (folder, modifiedTime, name, each optionally desc), one
         * page of pageSize (default 100) files from pageToken on.
         */
        public class List {
            private String q;
            private String spaces = "drive";
            private String orderBy;
            private Integer pageSize;
            private String pageToken;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            public List setOrderBy(String orderBy) {
                this.orderBy = orderBy;
                return this;
            }

            public List setPageSize(Integer pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            /** Every field is returned. */
            public List setFields(String fields) {
                return this;
            }

            public FileList execute() throws IOException {
                java.util.List<String> spaceList = Arrays.asList(spaces.split("\\s*,\\s*"));
                ArrayList<File> matching = new ArrayList<>();
                synchronized (LOCK) {
                    for (File file : readAll()) {
                        if (spaceList.contains(spaceOf(file)) && matches(file, q)) {
                            matching.add(file);
                        }
                    }
                }
                if (orderBy != null) {
                    matching.sort(comparator(orderBy));
                }
                int size = pageSize == null ? 100 : pageSize;
                // The page token is a plain offset into the sorted matches: pageSize 100 over 250
                // matches gives the tokens "100", then "200", then null. The real API's tokens are
                // opaque, so a token not made here throws NumberFormatException.
                int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
                int to = Math.min(matching.size(), from + size);
                FileList fileList = new FileList();
                fileList.setFiles(new ArrayList<>(matching.subList(Math.min(from, to), to)));
                fileList.setNextPageToken(to < matching.size() ? String.valueOf(to) : null);
                return fileList;
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public File execute() throws IOException {
                synchronized (LOCK) {
                    return read(fileId);
                }
            }

            /** Writes the file's content to outputStream. */
            public void executeMediaAndDownloadTo(OutputStream outputStream) throws IOException {
                synchronized (LOCK) {
                    read(fileId);
                    java.io.File contentFile = contentFile(fileId);
                    if (!contentFile.isFile()) {
                        throw new IOException("Only files with binary content can be downloaded: " + fileId);
                    }
                    try (InputStream in = new FileInputStream(contentFile)) {
                        copy(in, outputStream);
                    }
                }
            }
        }

        /** Deletes the file; deleting a folder deletes what it holds too. */
        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                synchronized (LOCK) {
                    read(fileId);
                    deleteWithChildren(fileId);
                }
                return null;
            }

            private void deleteWithChildren(String id) throws IOException {
                for (File file : readAll()) {
                    if (file.getParents() != null && file.getParents().contains(id)) {
                        deleteWithChildren(file.getId());
                    }
                }
                metadataFile(id).delete();
                contentFile(id).delete();
            }
        }
    }

    private static final Pattern TERM_IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TERM_COMPARE = Pattern.compile(
            "(mimeType|name)\\s*(=|!=|\\s+contains\\s+)\\s*'((?:[^'\\\\]|\\\\.)*)'", Pattern.CASE_INSENSITIVE);
    private static final Pattern TERM_TRASHED = Pattern.compile("trashed\\s*(=|!=)\\s*(true|false)",
            Pattern.CASE_INSENSITIVE);

    private static boolean matches(File file, String q) throws IOException {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String term : splitAnd(q)) {
            Matcher matcher;
            boolean match;
            if ((matcher = TERM_IN_PARENTS.matcher(term)).matches()) {
                match = file.getParents() != null && file.getParents().contains(unescape(matcher.group(1)));
            } else if ((matcher = TERM_COMPARE.matcher(term)).matches()) {
                String actual = matcher.group(1).equalsIgnoreCase("name") ? file.getName() : file.getMimeType();
                String expected = unescape(matcher.group(3));
                String operator = matcher.group(2).trim().toLowerCase();
                if (operator.equals("contains")) {
                    match = actual != null && actual.toLowerCase().contains(expected.toLowerCase());
                } else {
                    match = expected.equals(actual) == operator.equals("=");
                }
            } else if ((matcher = TERM_TRASHED.matcher(term)).matches()) {
                boolean trashed = Boolean.TRUE.equals(file.getTrashed());
                match = (trashed == Boolean.parseBoolean(matcher.group(2).toLowerCase())) == matcher.group(1).equals("=");
            } else {
                // Any other term throws here, as do the or and not operators and parentheses, all
                // of which the real query language accepts.
                throw new IOException("Invalid Value: q " + q);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /** The terms of q joined by "and", outside quoted values. */
    private static java.util.List<String> splitAnd(String q) {
        ArrayList<String> terms = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && quoted && i + 1 < q.length()) {
                term.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(term.toString().trim());
                term.setLength(0);
                i += 4;
                continue;
            }
            term.append(c);
        }
        terms.add(term.toString().trim());
        return terms;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static Comparator<File> comparator(String orderBy) throws IOException {
        Comparator<File> comparator = null;
        for (String key : orderBy.trim().split("\\s*,\\s*")) {
            String[] parts = key.split("\\s+");
            Comparator<File> next;
            // Only folder, modifiedTime and name are known here. The real API also takes keys such
            // as createdTime and quotaBytesUsed, and an unknown key throws IOException here rather
            // than coming back as an HTTP 400 error.
            switch (parts[0]) {
                case "folder":
                    next = Comparator.comparing(file -> !FOLDER_MIME_TYPE.equals(file.getMimeType()));
                    break;
                case "modifiedTime":
                    next = Comparator.comparing(file -> file.getModifiedTime().getValue());
                    break;
                case "name":
                    next = Comparator.comparing(File::getName);
                    break;
                default:
                    throw new IOException("Invalid Value: orderBy " + orderBy);
            }
            if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return comparator;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static final class Builder {
        private final JsonFactory jsonFactory;
        private final HttpRequestInitializer credential;

        /**
         * The transport is ignored, because no request is ever sent.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer credential) {
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        /**
         * The name is dropped here; the real builder puts it in the requests' user agent.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(this);
        }
    }
}
