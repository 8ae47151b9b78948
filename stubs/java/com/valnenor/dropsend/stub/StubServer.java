/*
 * Stub server: a small working replacement of the file-sending web service, for the app's tests
 * and local runs. Not part of the app.
 *
 * HTTPS only (the JDK's HttpsServer, bound to the loopback address), with the keystore the build
 * makes (target/stub-keystore.jks, or -Dstub.keystore=..., or the third argument). It serves what
 * the app's DataService, DataUploadService, DownloadUtil and DownloadNotificationService call:
 * https://HOST/client/call_api/<method>.json, /storage/download and the thumb_2 paths /thumbs/<id>.png.
 * Errors are HTTP 200 with {"status":0,"message","errors":[{"code","message"}]}; the raw
 * /storage/download and /thumbs, and storage/upload.json (which the app reads as Void), answer a
 * failure with an HTTP error status as well. The JDK's server writes header names with one
 * capital ("Set-cookie", "Content-length").
 *
 * State: accounts come from stubs/seed.json (-Dstub.seed=...) the first time a data folder is used;
 * the state is then kept in DATA/state.json and the stored files' bytes in DATA/files/<id>.
 * Sessions and unfinished uploads live in memory only.
 *
 * Command line: java -cp <test classes>:<gson jar> com.valnenor.dropsend.stub.StubServer PORT DATA [KEYSTORE]
 * In-process:   StubServer s = StubServer.start(0, dataDir); s.port(); ...; s.stop();
 */
package com.valnenor.dropsend.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final long DAY = 24L * 60 * 60 * 1000;
    static final Gson GSON = new Gson();
    static final Pattern SESSION = Pattern.compile("SessionID=([0-9a-f]+)");

    /** An account and its one user; keys as in the seed. */
    static class User {
        long account_id, storage_max, storage_used, sends_max, sends_used;
        String email, password, firstname, lastname, company, phone, address, zipcode, country, plan_id;
        boolean is_business, is_owner, is_internal;
        List<Map<String, Object>> invoices = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
    }

    static class Folder {
        long id, parent;
        String owner, name;
    }

    /** A stored file; its bytes are DATA/files/<blob>. */
    static class FileRec {
        long id, folder, blob, size, created, modified;
        String owner, name, description;
        boolean image;
    }

    /** One file sent to one recipient: the sender's sent entry, or the recipient's received entry. */
    static class Transfer {
        long id, date, downloads;
        int limit, days;
        String owner, peer, password;
        FileRec file;
    }

    static class State {
        long nextId = 1;
        List<User> users = new ArrayList<User>();
        List<Folder> folders = new ArrayList<Folder>();
        List<FileRec> files = new ArrayList<FileRec>();
        List<Transfer> sent = new ArrayList<Transfer>();
        List<Transfer> received = new ArrayList<Transfer>();
    }

    static class Upload {
        String owner, name, md5;
        long size;
        TreeMap<Integer, byte[]> chunks = new TreeMap<Integer, byte[]>();
    }

    static class Reply {
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<String, String>();
    }

    private final File dataDir;
    private final long startTime = System.currentTimeMillis();
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private State state;

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), new File(args[1]),
                new File(args.length > 2 ? args[2] : System.getProperty("stub.keystore", "target/stub-keystore.jks")));
        System.out.println("Stub server on https://localhost:" + s.port() + "/ with data in " + args[1]);
    }

    /** Starts on the port (0 = a free one) with the keystore from -Dstub.keystore or target/stub-keystore.jks. */
    public static StubServer start(int port, File dataDir) throws Exception {
        return start(port, dataDir, new File(System.getProperty("stub.keystore", "target/stub-keystore.jks")));
    }

    public static StubServer start(int port, File dataDir, File keystore) throws Exception {
        return new StubServer(port, dataDir, keystore);
    }

    private StubServer(int port, File dataDir, File keystore) throws Exception {
        this.dataDir = dataDir;
        new File(dataDir, "files").mkdirs();
        File stateFile = new File(dataDir, "state.json");
        if (stateFile.isFile()) {
            state = GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
        } else {
            seed(new File(System.getProperty("stub.seed", "stubs/seed.json")));
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Reply r;
                try {
                    r = handleExchange(ex);
                } catch (Exception e) {
                    r = error(500, "server_error", String.valueOf(e));
                }
                for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
                ex.getResponseHeaders().set("Content-Type", r.type);
                ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
                out.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Back to the seed's state, for the next test; sessions stay. */
    public synchronized void reset() throws IOException {
        seed(new File(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- read-only views for tests: the same maps the API answers with ----

    public synchronized List<Map<String, Object>> folderItems(String email, String folderId) {
        return folderItems(email, rootOr(folderId));
    }

    public synchronized List<Map<String, Object>> sentFiles(String email) {
        return transfers(state.sent, email, false);
    }

    public synchronized List<Map<String, Object>> receivedFiles(String email) {
        return transfers(state.received, email, true);
    }

    public synchronized Map<String, Object> account(String email) {
        return accountJson(user(email), null);
    }

    public synchronized byte[] fileBytes(String email, long fileId) throws IOException {
        FileRec f = file(email, fileId);
        return f == null ? null : blob(f);
    }

    /** What storage/send.json does for the sender, with its fields as a form ("recipients=..&file_ids=1"). */
    public synchronized void sendAs(String email, String form) throws IOException {
        Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
        parseForm(form, p);
        send(user(email), p, false);
    }

    /** Stores a file in the user's root folder, as an upload does; returns its id. */
    public synchronized long storeAs(String email, String name, byte[] bytes) throws IOException {
        FileRec f = newFile(email, 0, name, bytes, "");
        save();
        return f.id;
    }

    // ---- seeding ----

    private void seed(File seedFile) throws IOException {
        state = new State();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            User u = GSON.fromJson(e, User.class);
            state.users.add(u);
            JsonObject tree = e.getAsJsonObject().getAsJsonObject("tree");
            if (tree != null) u.storage_used += seedTree(u, 0, tree);
        }
        save();
    }

    /** Adds the node's files and folders under parent; returns the bytes added. */
    private long seedTree(User u, long parent, JsonObject node) throws IOException {
        long total = 0;
        if (node.has("files")) {
            for (JsonElement e : node.getAsJsonArray("files")) {
                JsonObject o = e.getAsJsonObject();
                byte[] bytes;
                if (o.has("image")) {
                    bytes = image(o.getAsJsonObject("image"));
                } else {
                    StringBuilder sb = new StringBuilder();
                    int n = o.has("repeat") ? o.get("repeat").getAsInt() : 1;
                    for (int i = 0; i < n; i++) sb.append(o.get("text").getAsString());
                    bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                }
                FileRec f = newFile(u.email, parent, o.get("name").getAsString(), bytes,
                        o.has("description") ? o.get("description").getAsString() : "");
                f.created = f.modified = startTime - (o.has("age_days") ? o.get("age_days").getAsLong() : 0) * DAY;
                total += f.size;
            }
        }
        if (node.has("folders")) {
            for (JsonElement e : node.getAsJsonArray("folders")) {
                Folder d = new Folder();
                d.id = state.nextId++;
                d.parent = parent;
                d.owner = u.email;
                d.name = e.getAsJsonObject().get("name").getAsString();
                state.folders.add(d);
                total += seedTree(u, d.id, e.getAsJsonObject());
            }
        }
        return total;
    }

    /** A PNG of the described size and colour, with a slight fixed grain. */
    private static byte[] image(JsonObject d) throws IOException {
        int w = d.get("width").getAsInt(), h = d.get("height").getAsInt();
        Color c = Color.decode(d.get("color").getAsString());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random grain = new Random(w * 31L + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int g = grain.nextInt(17) - 8;
                img.setRGB(x, y, new Color(clamp(c.getRed() + g), clamp(c.getGreen() + g), clamp(c.getBlue() + g)).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    // ---- request handling ----

    private Reply handleExchange(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        Map<String, List<String>> p = new LinkedHashMap<String, List<String>>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ctype.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (ctype.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
            if (m.find()) parseMultipart(body, m.group(1), p, parts);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        synchronized (this) {
            if (path.startsWith("/thumbs/")) return thumb(path);
            String method = path.replaceFirst("^(/client)?/call_api/", "");
            if (method.equals("login.json")) return login(one(p, "email"), one(p, "password"));
            User u = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String c : cookies) {
                    Matcher m = SESSION.matcher(c);
                    while (u == null && m.find()) u = user(sessions.get(m.group(1)));
                }
            }
            if (u == null) {
                return error(path.equals("/storage/download") ? 403 : 200, "not_logged_in", "Please log in first");
            }
            if (path.equals("/storage/download")) return storageDownload(u, one(p, "file_ids[]"));
            switch (method) {
                case "common/get_account.json": return ok(accountJson(u, host), null);
                case "common/get_user.json": return ok(userJson(u), null);
                case "common/get_invoices.json": return ok(invoices(u), null);
                case "addressbook/get_contacts.json": return ok(contacts(u), null);
                case "storage/get_folders.json": return ok(folders(u), null);
                case "storage/get_all_in_folder.json": return allInFolder(u, one(p, "folder_id"));
                case "storage/get_files.json": return ok(getFiles(u, p), null);
                case "storage/rename_file.json": return rename(u, one(p, "file_id"), one(p, "name"));
                case "storage/delete_files.json": return deleteFiles(u, longs(p, "file_ids[]"));
                case "storage/delete_folders.json": return deleteFolders(u, longs(p, "folder_ids[]"));
                case "storage/is_able_to_upload.json":
                    return ok(fits(u, Long.parseLong(one(p, "total_size"))) ? 1 : 0, null);
                case "uploader/init.json": return initUpload(u, p);
                case "uploader/upload.json": return uploadChunk(u, p, parts.get("chunk"));
                case "uploader/get_state.json": return uploadState(u, one(p, "upload_id"));
                case "storage/upload.json": return storeUpload(u, one(p, "upload_id"), one(p, "folder_id"), one(p, "description[]"));
                case "storage/send.json": return send(u, p, false);
                case "exchange/send.json": return send(u, p, true);
                case "exchange/get_sent_files.json": return ok(transfers(state.sent, u.email, false), null);
                case "exchange/get_received_files.json": return ok(transfers(state.received, u.email, true), null);
                case "exchange/delete_sent_files.json": return deleteTransfers(state.sent, u, longs(p, "sent_file_ids[]"));
                case "exchange/delete_received_files.json": return deleteTransfers(state.received, u, longs(p, "received_file_ids[]"));
                case "exchange/download_received_files.json": return downloadReceived(u, one(p, "file_ids"));
                default:
                    return error(404, "unknown_method", "Unknown method " + path);
            }
        }
    }

    private Reply login(String email, String password) {
        User u = user(email);
        if (u == null || password == null || !password.equals(u.password)) {
            return error("login_failed", "Wrong email or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.email);
        Reply r = ok(null, "Logged in");
        r.headers.put("Set-Cookie", "SessionID=" + token + "; Path=/");
        return r;
    }

    private Map<String, Object> accountJson(User u, String host) {
        return map("account_id", u.account_id, "plan_id", u.plan_id,
                "domain", u.is_business ? host : null, "is_business", u.is_business, "address", u.address,
                "zipcode", u.zipcode, "country", u.country, "phone", u.phone, "storage_max", u.storage_max,
                "storage_used", u.storage_used,
                "storage_remaining", u.storage_max == -1 ? -1 : u.storage_max - u.storage_used,
                "storage_used_percent", u.storage_max > 0 ? u.storage_used * 100 / u.storage_max : 0,
                "sends_max", u.sends_max, "sends_used", u.sends_used,
                "sends_remaining", u.sends_max == -1 ? -1 : u.sends_max - u.sends_used,
                "sends_used_percent", u.sends_max > 0 ? u.sends_used * 100 / u.sends_max : 0);
    }

    private Map<String, Object> userJson(User u) {
        return map("user_id", String.valueOf(u.account_id),
                "account_id", String.valueOf(u.account_id), "email", u.email, "firstname", u.firstname,
                "lastname", u.lastname, "company", u.company, "phone", u.phone, "is_owner", u.is_owner,
                "is_internal", u.is_internal);
    }

    /** Seed invoices; date_created is the server's start time less age_days, tax and total are worked out. */
    private List<Map<String, Object>> invoices(User u) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> inv : u.invoices) {
            double amount = ((Number) inv.get("amount")).doubleValue(), rate = ((Number) inv.get("tax_rate")).doubleValue();
            double tax = Math.round(amount * rate) / 100.0;
            String date = f.format(new Date(startTime - ((Number) inv.get("age_days")).longValue() * DAY));
            boolean paid = Boolean.TRUE.equals(inv.get("paid"));
            list.add(map("invoice_id", ((Number) inv.get("invoice_id")).longValue(),
                    "account_id", u.account_id, "number", inv.get("number"), "description", inv.get("description"),
                    "amount", amount, "tax_rate", rate, "tax", tax, "total", Math.round((amount + tax) * 100) / 100.0,
                    "total_refunded", 0.0, "processed", true, "paid", paid, "date_paid", paid ? date : null,
                    "date_created", date, "is_free", amount == 0));
        }
        return list;
    }

    private List<Map<String, Object>> contacts(User u) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < u.contacts.size(); i++) {
            Map<String, Object> m = map("uid", String.valueOf(i + 1));
            m.putAll(u.contacts.get(i));
            list.add(m);
        }
        return list;
    }

    // ---- storage ----

    private List<Map<String, Object>> folders(User u) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Folder d : state.folders) {
            if (d.owner.equals(u.email)) list.add(map("folder_id", String.valueOf(d.id), "parent_id", String.valueOf(d.parent), "name", d.name));
        }
        return list;
    }

    private Reply allInFolder(User u, String folderId) {
        long id = rootOr(folderId);
        if (id != 0 && folder(u.email, id) == null) return error("folder_not_found", "Folder not found");
        return ok(folderItems(u.email, id), null);
    }

    private List<Map<String, Object>> folderItems(String email, long id) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Folder d : state.folders) {
            if (d.owner.equals(email) && d.parent == id) list.add(map("folder_id", d.id, "name", d.name));
        }
        for (FileRec f : state.files) {
            if (f.owner.equals(email) && f.folder == id) list.add(fileJson(f, "file_id", f.id));
        }
        return list;
    }

    private List<Map<String, Object>> getFiles(User u, Map<String, List<String>> p) {
        String ids = one(p, "file_ids"), parent = one(p, "parent_folder_id");
        List<String> wanted = ids == null ? null : Arrays.asList(ids.split(","));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (FileRec f : state.files) {
            if (!f.owner.equals(u.email) || (wanted != null && !wanted.contains(String.valueOf(f.id)))
                    || (parent != null && f.folder != rootOr(parent)) || ("1".equals(one(p, "in_root_folder")) && f.folder != 0)) continue;
            list.add(fileJson(f, "file_id", f.id));
        }
        return list;
    }

    private Map<String, Object> fileJson(FileRec f, String idKey, long id) {
        return map(idKey, id, "folder_id", f.folder, "name", f.name, "extension", extension(f.name),
                "size", String.valueOf(f.size), "description", f.description, "thumb_2", thumb(f),
                "date_created", String.valueOf(f.created), "date_modified", String.valueOf(f.modified),
                "date_deleted", null, "duration", "false");
    }

    /** The thumb_2 path of an image; null (left out of the JSON) for other files. */
    private static String thumb(FileRec f) {
        return f.image ? "/thumbs/" + f.blob + ".png" : null;
    }

    private Reply rename(User u, String fileId, String name) throws IOException {
        FileRec f = fileId == null ? null : file(u.email, Long.parseLong(fileId));
        if (f == null) return error("file_not_found", "File not found");
        if (name == null || name.trim().isEmpty()) return error("bad_name", "Please enter a name");
        f.name = name.trim();
        f.modified = System.currentTimeMillis();
        save();
        return ok(Collections.singletonList(fileJson(f, "file_id", f.id)), null);
    }

    private Reply deleteFiles(User u, List<Long> ids) throws IOException {
        for (Long id : ids) {
            FileRec f = file(u.email, id);
            if (f != null) {
                state.files.remove(f);
                u.storage_used -= f.size;
            }
        }
        save();
        return ok(new ArrayList<Object>(), null);
    }

    private Reply deleteFolders(User u, List<Long> ids) throws IOException {
        List<Long> gone = new ArrayList<Long>();
        for (Long id : ids) if (folder(u.email, id) != null) gone.add(id);
        for (int i = 0; i < gone.size(); i++) {
            for (Folder d : state.folders) if (d.owner.equals(u.email) && d.parent == gone.get(i)) gone.add(d.id);
        }
        for (FileRec f : new ArrayList<FileRec>(state.files)) {
            if (f.owner.equals(u.email) && gone.contains(f.folder)) {
                state.files.remove(f);
                u.storage_used -= f.size;
            }
        }
        for (Folder d : new ArrayList<Folder>(state.folders)) if (d.owner.equals(u.email) && gone.contains(d.id)) state.folders.remove(d);
        save();
        return ok(new ArrayList<Object>(), null);
    }

    private static boolean fits(User u, long size) {
        return u.storage_max == -1 || u.storage_used + size <= u.storage_max;
    }

    // ---- upload ----

    private Reply initUpload(User u, Map<String, List<String>> p) {
        String name = one(p, "files[0][name]"), size = one(p, "files[0][size]"), md5 = one(p, "files[0][md5]");
        if (name == null || size == null || md5 == null) return error("bad_request", "File name, size and md5 are needed");
        Upload up = new Upload();
        up.owner = u.email;
        up.name = name;
        up.size = Long.parseLong(size);
        up.md5 = md5;
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, up);
        return ok(id, null);
    }

    private Upload upload(User u, String id) {
        Upload up = id == null ? null : uploads.get(id);
        return up != null && up.owner.equals(u.email) ? up : null;
    }

    private Reply uploadChunk(User u, Map<String, List<String>> p, byte[] chunk) throws Exception {
        Upload up = upload(u, one(p, "upload_id"));
        if (up == null) return error("upload_not_found", "Upload not found");
        if (chunk == null || one(p, "chunk_id") == null) return error("bad_request", "chunk and chunk_id are needed");
        if (!md5(chunk).equalsIgnoreCase(String.valueOf(one(p, "chunk_md5")))) {
            return error("chunk_md5", "Chunk checksum does not match");
        }
        up.chunks.put(Integer.valueOf(one(p, "chunk_id")), chunk);
        return ok("true", null);
    }

    private static byte[] assemble(Upload up) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : up.chunks.values()) out.write(c, 0, c.length);
        return out.toByteArray();
    }

    private Reply uploadState(User u, String id) throws Exception {
        Upload up = upload(u, id);
        if (up == null) return error("upload_not_found", "Upload not found");
        byte[] all = assemble(up);
        String calculated = md5(all);
        int finished = all.length == up.size && calculated.equalsIgnoreCase(up.md5) ? 1 : 0;
        Map<String, Object> f = map("name", up.name, "uploaded_bytes", all.length, "total_bytes", up.size,
                "md5", up.md5, "calculated_md5", calculated, "is_finished", finished,
                "last_stored_chunk", up.chunks.isEmpty() ? null : String.valueOf(up.chunks.lastKey()));
        return ok(map("is_finished", finished, "files", Collections.singletonList(f)), null);
    }

    private Reply storeUpload(User u, String id, String folderId, String description) throws Exception {
        Upload up = upload(u, id);
        if (up == null) return error(404, "upload_not_found", "Upload not found");
        byte[] all = assemble(up);
        if (all.length != up.size || !md5(all).equalsIgnoreCase(up.md5)) return error(409, "upload_not_finished", "The upload is not complete");
        long folder = rootOr(folderId);
        if (folder != 0 && folder(u.email, folder) == null) return error(404, "folder_not_found", "Folder not found");
        if (!fits(u, all.length)) return error(507, "storage_full", "Not enough storage space");
        FileRec f = newFile(u.email, folder, up.name, all, description == null ? "" : description);
        u.storage_used += f.size;
        uploads.remove(id);
        save();
        return ok(fileJson(f, "file_id", f.id), null);
    }

    private FileRec newFile(String owner, long folder, String name, byte[] bytes, String description) throws IOException {
        FileRec f = new FileRec();
        f.id = f.blob = state.nextId++;
        f.folder = folder;
        f.owner = owner;
        f.name = name;
        f.description = description;
        f.size = bytes.length;
        f.created = f.modified = System.currentTimeMillis();
        f.image = extension(name).matches("(?i)png|jpe?g|gif|bmp|webp");
        Files.write(new File(new File(dataDir, "files"), String.valueOf(f.blob)).toPath(), bytes);
        state.files.add(f);
        return f;
    }

    // ---- exchange ----

    /** send.json from storage (file_ids = storage file ids) or again (file_ids = sent file ids). */
    private Reply send(User u, Map<String, List<String>> p, boolean again) throws IOException {
        List<String> to = new ArrayList<String>();
        for (String r : String.valueOf(one(p, "recipients")).split(",")) if (r.trim().contains("@")) to.add(r.trim());
        if (to.isEmpty()) return error("no_recipients", "Please add at least one recipient");
        List<FileRec> files = new ArrayList<FileRec>();
        for (String id : String.valueOf(one(p, "file_ids")).split(",")) {
            if (id.trim().isEmpty() || id.equals("null")) continue;
            FileRec f = null;
            if (again) {
                Transfer t = transfer(state.sent, u.email, Long.parseLong(id.trim()));
                if (t != null) f = t.file;
            } else {
                f = file(u.email, Long.parseLong(id.trim()));
            }
            if (f == null) return error("file_not_found", "File " + id + " not found");
            files.add(f);
        }
        if (files.isEmpty()) return error("no_files", "Please select files to send");
        if (u.sends_max != -1 && u.sends_used >= u.sends_max) return error("sends_limit", "You have used all your sends");
        String password = one(p, "password");
        int limit = one(p, "downloads_limit") == null ? 0 : Integer.parseInt(one(p, "downloads_limit"));
        int days = one(p, "expiration_limit") == null ? 14 : Integer.parseInt(one(p, "expiration_limit"));
        long now = System.currentTimeMillis();
        int count = 0;
        for (FileRec f : files) {
            for (String r : to) {
                state.sent.add(newTransfer(u.email, r, f, password, limit, days, now));
                User rec = user(r);
                if (rec != null) state.received.add(newTransfer(rec.email, u.email, f, password, limit, days, now));
                count++;
            }
        }
        u.sends_used++;
        save();
        return ok(String.valueOf(count), count == 1 ? "Your file has been sent" : "Your files have been sent");
    }

    private Transfer newTransfer(String owner, String peer, FileRec f, String password, int limit, int days, long now) {
        Transfer t = new Transfer();
        t.id = state.nextId++;
        t.owner = owner;
        t.peer = peer;
        t.file = GSON.fromJson(GSON.toJson(f), FileRec.class);
        t.password = password == null || password.isEmpty() ? null : password;
        t.limit = limit;
        t.days = days;
        t.date = now;
        return t;
    }

    private static boolean expired(Transfer t) {
        return t.days > 0 && System.currentTimeMillis() > t.date + t.days * DAY;
    }

    private List<Map<String, Object>> transfers(List<Transfer> from, String email, boolean received) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Transfer t : from) {
            if (!t.owner.equals(email)) continue;
            if (!received) {
                Map<String, Object> m = fileJson(t.file, "sent_file_id", t.id);
                m.put("email", t.peer);
                m.put("expired", expired(t));
                m.put("date", String.valueOf(t.date));
                list.add(m);
                continue;
            }
            boolean downloadable = !expired(t) && (t.limit == 0 || t.downloads < t.limit);
            User sender = user(t.peer);
            list.add(map("received_file_id", String.valueOf(t.id), "name", t.file.name,
                    "extension", extension(t.file.name), "size", String.valueOf(t.file.size),
                    "description", t.file.description, "thumb_1", thumb(t.file), "thumb_2", thumb(t.file),
                    "date_created", String.valueOf(t.file.created), "date_modified", String.valueOf(t.file.modified),
                    "deleted", "0", "date", String.valueOf(t.date), "expires", String.valueOf(t.days),
                    "expires_date", t.days > 0 ? String.valueOf(t.date + t.days * DAY) : null,
                    "downloads_limit", String.valueOf(t.limit), "downloads_today", String.valueOf(t.downloads),
                    "sender_email", t.peer, "sender_firstname", sender == null ? null : sender.firstname,
                    "sender_lastname", sender == null ? null : sender.lastname,
                    "sender_company", sender == null ? null : sender.company, "expired", expired(t),
                    "downloaded", t.downloads > 0, "downloadable", downloadable, "downloadable_today", downloadable,
                    "can_preview", t.file.image, "has_password", t.password != null, "duration", "false"));
        }
        return list;
    }

    private Reply deleteTransfers(List<Transfer> from, User u, List<Long> ids) throws IOException {
        for (Long id : ids) from.remove(transfer(from, u.email, id));
        save();
        return ok(new ArrayList<Object>(), null);
    }

    /** file_ids is {"<received_file_id>":"<password>"|null}; errors stay well under 1 KiB. */
    private Reply downloadReceived(User u, String key) throws IOException {
        Map.Entry<String, JsonElement> e = null;
        try {
            e = JsonParser.parseString(String.valueOf(key)).getAsJsonObject().entrySet().iterator().next();
        } catch (RuntimeException bad) {
            return error("bad_request", "file_ids must be {\"id\":\"password\"}");
        }
        Transfer t = transfer(state.received, u.email, Long.parseLong(e.getKey()));
        if (t == null) return error("file_not_found", "File not found");
        String password = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
        if (t.password != null && !t.password.equals(password)) {
            return password == null ? error("password_required", "This file needs a password") : error("wrong_password", "Wrong password");
        }
        if (expired(t)) return error("expired", "This file has expired");
        if (t.limit > 0 && t.downloads >= t.limit) return error("downloads_limit", "The download limit of this file has been reached");
        t.downloads++;
        save();
        return bytes(t.file);
    }

    private Reply storageDownload(User u, String fileId) throws IOException {
        FileRec f = fileId == null ? null : file(u.email, Long.parseLong(fileId));
        if (f == null) {
            return error(404, "file_not_found", "File not found");
        }
        return bytes(f);
    }

    private Reply thumb(String path) throws IOException {
        Matcher m = Pattern.compile("/thumbs/(\\d+)\\.png").matcher(path);
        if (m.matches()) {
            long blob = Long.parseLong(m.group(1));
            List<FileRec> all = new ArrayList<FileRec>(state.files);
            for (Transfer t : state.sent) all.add(t.file);
            for (Transfer t : state.received) all.add(t.file);
            for (FileRec f : all) if (f.blob == blob && f.image) return bytes(f);
        }
        return error(404, "not_found", "No such image");
    }

    private Reply bytes(FileRec f) throws IOException {
        Reply r = new Reply();
        r.body = blob(f);
        String type = URLConnection.guessContentTypeFromName(f.name);
        r.type = type == null ? "application/octet-stream" : type;
        r.headers.put("Content-Disposition", "attachment; filename=\"" + f.name.replace("\"", "") + "\"");
        return r;
    }

    private byte[] blob(FileRec f) throws IOException {
        return Files.readAllBytes(new File(new File(dataDir, "files"), String.valueOf(f.blob)).toPath());
    }

    // ---- lookups, envelope, parsing ----

    private User user(String email) {
        if (email == null) return null;
        for (User u : state.users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Folder folder(String owner, long id) {
        for (Folder d : state.folders) if (d.id == id && d.owner.equals(owner)) return d;
        return null;
    }

    private FileRec file(String owner, long id) {
        for (FileRec f : state.files) if (f.id == id && f.owner.equals(owner)) return f;
        return null;
    }

    private static Transfer transfer(List<Transfer> from, String owner, long id) {
        for (Transfer t : from) if (t.id == id && t.owner.equals(owner)) return t;
        return null;
    }

    private static long rootOr(String folderId) {
        return folderId == null || folderId.isEmpty() ? 0 : Long.parseLong(folderId);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private void save() throws IOException {
        Files.write(new File(dataDir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data, String message) {
        return json(map("status", 1, "message", message, "data", data, "errors", new ArrayList<Object>()));
    }

    private static Reply error(String code, String message) {
        return error(200, code, message);
    }

    /**
     * Raw downloads answer a failure with an HTTP error too, so the downloader does not save it as the file;
     * so does storage/upload.json, whose Void reply the app checks only for an error.
     */
    private static Reply error(int http, String code, String message) {
        Reply r = json(map("status", 0, "message", message, "errors", Collections.singletonList(map("code", code, "message", message))));
        r.code = http;
        return r;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Reply json(Object o) {
        Reply r = new Reply();
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String one(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static List<Long> longs(Map<String, List<String>> p, String key) {
        List<Long> ids = new ArrayList<Long>();
        if (p.containsKey(key)) for (String v : p.get(key)) ids.add(Long.parseLong(v.trim()));
        return ids;
    }

    private static void add(Map<String, List<String>> p, String key, String value) {
        if (!p.containsKey(key)) p.put(key, new ArrayList<String>());
        p.get(key).add(value);
    }

    /** name=value&... with both sides URL-decoded (raw names like files[0][name] are left as they are). */
    private static void parseForm(String raw, Map<String, List<String>> p) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            add(p, URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Parts with a filename go to files as bytes; the others to p as UTF-8 text. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            if (name != null) {
                if (filename != null) files.put(name, content);
                else add(p, name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
