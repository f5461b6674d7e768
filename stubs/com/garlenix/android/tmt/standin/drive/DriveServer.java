// Stand-in for the Google Drive server (REST v2 at www.googleapis.com), which can't be had here: a small HTTP
// server on 127.0.0.1 (a free port) that speaks the Drive v2 calls drive.GoogleDriveConnectAPI makes through
// google-api-services-drive v2: files.list with the q queries the app sends ("'<id>' in parents",
// "title = '<t>'", "mimeType = '<m>'", "trashed = false"), files.insert of folders (JSON) and of files by the
// client's resumable upload (POST /upload/drive/v2/files?uploadType=resumable, then PUT of the content),
// files.get, and the downloadUrl it hands out (GET /drive/v2/files/<id>?alt=media). Gzipped request bodies
// (the client's default) are taken. Everything is stored in a folder: Drive's root is the folder, a Drive
// folder is a directory, a file is a file (its MIME type in a hidden ".<name>.mime" beside it), a file's id is
// its path under the folder (URL-safe Base64); a second upload with the same title replaces the first. Lists
// and answers are read from what is stored there. Requests without a bearer token are refused (401).
// start() returns the root URL: put it into the app's "drive_root_url" setting (a default preference of that
// name overrides the string resource).
package com.garlenix.android.tmt.standin.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern CLAUSE = Pattern.compile(
            "'((?:[^'\\\\]|\\\\.)*)' in parents|(title|mimeType) (=|!=) '((?:[^'\\\\]|\\\\.)*)'|trashed = (true|false)");

    /** A resumable upload: where the file goes, and the bytes received so far. */
    private static class Upload {
        File target;
        String mimeType;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    private final File mFolder;
    private final Map<String, Upload> mUploads = new HashMap<>();
    private HttpServer mServer;
    private String mRootUrl;

    /** A Drive kept in this folder (made if missing). */
    public DriveServer(File folder) {
        mFolder = folder;
        mFolder.mkdirs();
    }

    /** Starts listening on 127.0.0.1 at a free port; returns the root URL ("http://127.0.0.1:PORT/"). */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mRootUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return mRootUrl;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The folder the Drive is kept in. */
    public File folder() {
        return mFolder;
    }

    /** The stored file or folder with this Drive id, or null. */
    public synchronized File file(String id) {
        return byId(id);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = body(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                error(ex, 401, "Login Required");
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                list(ex, query.get("q"));
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Upload created = newFile(meta);
                if (FOLDER.equals(created.mimeType)) {
                    created.target.mkdir();
                } else {
                    store(created);
                }
                reply(ex, 200, describe(created.target));
            } else if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
                File f = byId(path.substring("/drive/v2/files/".length()));
                if (f == null || !f.exists()) {
                    error(ex, 404, "File not found");
                } else if ("media".equals(query.get("alt")) && f.isFile()) {
                    byte[] content = Files.readAllBytes(f.toPath());
                    ex.getResponseHeaders().set("Content-Type", mimeType(f));
                    ex.sendResponseHeaders(200, content.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(content);
                    }
                } else {
                    reply(ex, 200, describe(f));
                }
            } else if (path.equals("/upload/drive/v2/files") && method.equals("POST")
                    && "resumable".equals(query.get("uploadType"))) {
                JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String uploadId = String.valueOf(mUploads.size() + 1);
                mUploads.put(uploadId, newFile(meta));
                ex.getResponseHeaders().set("Location", mRootUrl + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else if (path.equals("/upload/drive/v2/files") && method.equals("PUT") && mUploads.containsKey(query.get("upload_id"))) {
                // Content-Range: "bytes <first>-<last>/<total>", or "bytes */<total>" to ask how far it got
                Upload upload = mUploads.get(query.get("upload_id"));
                upload.content.write(body);
                String range = ex.getRequestHeaders().getFirst("Content-Range");
                String total = range == null ? "*" : range.substring(range.indexOf('/') + 1);
                if (total.equals("*") || upload.content.size() < Long.parseLong(total)) {
                    if (upload.content.size() > 0) {
                        ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.content.size() - 1));
                    }
                    ex.sendResponseHeaders(308, -1);
                    ex.close();
                } else {
                    mUploads.remove(query.get("upload_id"));
                    store(upload);
                    reply(ex, 200, describe(upload.target));
                }
            } else {
                error(ex, 404, "Not Found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad Request: " + e);
        }
    }

    /** files.list: every stored item that meets all clauses of q ("and" only). */
    private void list(HttpExchange ex, String q) throws IOException {
        String parent = null;
        String title = null;
        String mimeType = null;
        boolean mimeTypeIs = true;
        boolean trashed = false;
        for (String clause : (q == null ? "" : q.trim()).split(" and ")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            if (clause.trim().isEmpty()) {
                continue;
            } else if (!m.matches()) {
                error(ex, 400, "Invalid Value: q");
                return;
            } else if (m.group(1) != null) {
                parent = unquote(m.group(1));
            } else if ("title".equals(m.group(2))) {
                title = unquote(m.group(4));
            } else if (m.group(2) != null) {
                mimeType = unquote(m.group(4));
                mimeTypeIs = m.group(3).equals("=");
            } else {
                trashed = Boolean.parseBoolean(m.group(5));
            }
        }
        JsonArray items = new JsonArray();
        File dir = parent == null ? null : byId(parent);
        if (!trashed && (parent == null || (dir != null && dir.isDirectory()))) {
            for (File f : parent == null ? all(mFolder) : children(dir)) {
                if ((title == null || title.equals(f.getName()))
                        && (mimeType == null || mimeType.equals(mimeType(f)) == mimeTypeIs)) {
                    items.add(describe(f));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        answer.add("items", items);
        reply(ex, 200, answer);
    }

    /** Where a new item with this metadata goes: in its first parent, or in the root. */
    private Upload newFile(JsonObject meta) {
        Upload u = new Upload();
        JsonArray parents = meta.getAsJsonArray("parents");
        File dir = parents == null || parents.size() == 0 ? mFolder : byId(parents.get(0).getAsJsonObject().get("id").getAsString());
        String title = meta.has("title") ? meta.get("title").getAsString() : "Untitled";
        if (dir == null || !dir.isDirectory() || title.startsWith(".") || title.contains("/")) {
            throw new IllegalArgumentException("parent or title");
        }
        u.target = new File(dir, title);
        u.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream";
        return u;
    }

    private void store(Upload u) throws IOException {
        Files.write(u.target.toPath(), u.content.toByteArray());
        Files.write(mimeFile(u.target).toPath(), u.mimeType.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject describe(File f) throws IOException {
        String id = id(f);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", id);
        o.addProperty("title", f.getName());
        o.addProperty("mimeType", mimeType(f));
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("modifiedDate", rfc3339.format(new Date(f.lastModified())));
        JsonObject labels = new JsonObject();
        labels.addProperty("trashed", false);
        o.add("labels", labels);
        JsonArray parents = new JsonArray();
        if (!f.equals(mFolder)) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", id(f.getParentFile()));
            parent.addProperty("isRoot", f.getParentFile().equals(mFolder));
            parents.add(parent);
        }
        o.add("parents", parents);
        if (f.isFile()) {
            o.addProperty("fileSize", String.valueOf(f.length()));
            o.addProperty("downloadUrl", mRootUrl + "drive/v2/files/" + id + "?alt=media");
        }
        return o;
    }

    private String id(File f) {
        String rel = mFolder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
    }

    /** The stored item with this id (or "root"), or null for an id that names nothing under the folder. */
    private File byId(String id) {
        if (id.equals("root")) {
            return mFolder;
        }
        try {
            String rel = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            File f = new File(mFolder, rel);
            return !rel.contains("..") && !f.getName().startsWith(".") && f.exists() ? f : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String mimeType(File f) throws IOException {
        if (f.isDirectory()) {
            return FOLDER;
        }
        File m = mimeFile(f);
        return m.exists() ? new String(Files.readAllBytes(m.toPath()), StandardCharsets.UTF_8) : "application/octet-stream";
    }

    private static File mimeFile(File f) {
        return new File(f.getParentFile(), "." + f.getName() + ".mime");
    }

    private static List<File> children(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().startsWith(".")) {
                    list.add(f);
                }
            }
        }
        list.sort(null);
        return list;
    }

    private static List<File> all(File dir) {
        List<File> list = new ArrayList<>();
        for (File f : children(dir)) {
            list.add(f);
            if (f.isDirectory()) {
                list.addAll(all(f));
            }
        }
        return list;
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        reply(ex, code, answer);
    }

    private static void reply(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
