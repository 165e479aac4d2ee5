// Stand-in for the app's server: its qiniu storage part (upload tokens, form and resumable uploads, files and imageInfo).
package backend;

import static backend.Backend.json;
import static backend.Store.obj;
import static backend.Store.put;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The qiniu SDK uploads to its own host (http://upload.qiniu.com, backup http://up.qiniu.com); through the proxy
 * properties those requests reach this server as POST / (form upload) and /mkblk, /bput, /mkfile (resumable).
 * Files are served under /files/ (the manifest's imageUrl), head images and the update package under /uploads/.
 * The update package is data/timebox.apk, an unsigned package of the app's next version (2) made by aapt.
 */
final class Storage {
    private Storage() {
    }

    static final String AK = "standin-ak";
    static final byte[] SK = "standin-secret".getBytes(StandardCharsets.UTF_8);
    static final String[] ORIENTATION = {null, "Top-left", "Top-right", "Bottom-right", "Bottom-left", "Left-top", "Right-top", "Right-bottom", "Left-bottom"};
    static void register(Backend b) {
        Store s = b.store;
        Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
        try (InputStream apk = Storage.class.getResourceAsStream("/timebox.apk")) {
            s.blobs.put("timebox.apk", apk.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.onPath("/web/token/", r -> obj("uptoken", token(r.path.substring("/web/token/".length()))));
        b.onPath("/", r -> {
            Backend.Part file = r.files.get("file");
            JSONObject policy = policy(r.s("token"));
            if (policy == null || file == null) return json(401, obj("error", policy == null ? "bad token" : "file not specified"));
            if (r.has("crc32") && r.l("crc32") != crc(file.data)) return json(406, obj("error", "crc32 not match"));
            return save(s, policy, r.s("key"), file.data);
        });
        // The block size given in the mkblk path is ignored, so no block is held to a size or to
        // qiniu's 4 MB block limit, while qiniu itself checks the block against the size it is
        // given.
        b.onPath("/mkblk/", r -> chunk(r, "ctx" + s.next(), new ByteArrayOutputStream(), blocks));
        b.onPath("/bput/", r -> {
            // Only the context is read from the bput path; the chunk offset qiniu also takes there
            // is ignored, and each chunk is simply appended to its block.
            String ctx = r.path.split("/")[2];
            return blocks.containsKey(ctx) ? chunk(r, ctx, blocks.get(ctx), blocks) : json(701, obj("error", "no such block"));
        });
        b.onPath("/mkfile/", r -> {
            JSONObject policy = policy(auth(r));
            if (policy == null) return json(401, obj("error", "bad token"));
            String[] seg = r.path.split("/");
            String key = null;
            for (int i = 3; i + 1 < seg.length; i += 2) if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) return json(701, obj("error", "no such block"));
                all.write(block.toByteArray());
            }
            if (all.size() != Long.parseLong(seg[2])) return json(400, obj("error", "size does not match"));
            return save(s, policy, key, all.toByteArray());
        });
        b.onPath("/files/", r -> {
            String key = r.path.substring("/files/".length());
            byte[] data = s.blobs.get(key);
            if (data == null && key.contains("-")) data = s.blobs.get(key.substring(0, key.lastIndexOf('-')));
            if (data == null) return json(404, obj("error", "no such file"));
            if (r.query == null || !r.query.startsWith("imageInfo")) return new Backend.Reply(200, "application/octet-stream", data);
            int[] info = imageInfo(data);
            if (info == null) return json(400, obj("error", "unsupported format"));
            return obj("size", data.length, "format", new String[]{"png", "jpeg", "gif"}[info[3]], "width", info[0], "height", info[1],
                    "orientation", ORIENTATION[info[2]]);
        });
        b.onPath("/uploads/", r -> {
            byte[] data = s.blobs.get(r.path.substring("/uploads/".length()));
            return data == null ? json(404, obj("error", "no such file")) : new Backend.Reply(200, "application/octet-stream", data);
        });
    }

    // ---- tokens: "ak:sign:policy", the policy a base64url JSON with scope and deadline

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An upload token for image, video or audio; media tokens carry persistentOps, so their uploads get a persistentId. */
    static String token(String kind) {
        JSONObject policy = obj("scope", "grow", "deadline", System.currentTimeMillis() / 1000 + 3600,
                "persistentOps", kind.equals("image") ? null : kind.equals("video") ? "avthumb/mp4" : "avthumb/mp3");
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return AK + ":" + sign(encoded) + ":" + encoded;
    }

    static JSONObject policy(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        if (p.length != 3 || !p[0].equals(AK) || !p[1].equals(sign(p[2]))) return null;
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8));
            return policy.optLong("deadline") * 1000 < System.currentTimeMillis() ? null : policy;
        } catch (Exception e) {
            return null;
        }
    }

    static String auth(Backend.Req r) {
        String a = r.header("Authorization");
        return a != null && a.startsWith("UpToken ") ? a.substring(8) : null;
    }

    // ---- uploads

    static long crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return c.getValue();
    }

    static Object chunk(Backend.Req r, String ctx, ByteArrayOutputStream block, Map<String, ByteArrayOutputStream> blocks) {
        if (policy(auth(r)) == null) return json(401, obj("error", "bad token"));
        block.writeBytes(r.body);
        blocks.put(ctx, block);
        // The checksum is always an empty string here, whereas qiniu returns a real block checksum
        // in this reply.
        return obj("ctx", ctx, "checksum", "", "crc32", crc(r.body), "offset", block.size(), "host", "http://upload.qiniu.com");
    }

    /** Stores an uploaded file under its key (its hash when none is given) and answers as qiniu does. */
    static JSONObject save(Store s, JSONObject policy, String key, byte[] data) {
        String hash = etag(data);
        if (key == null) key = hash;
        s.blobs.put(key, data);
        JSONObject file = s.first("files", "key", key);
        if (file == null) file = s.insert("files", obj("key", key));
        put(file, "hash", hash);
        put(file, "fsize", data.length);
        put(file, "persistentId", policy.has("persistentOps") ? "z0." + file.optLong("id") : null);
        JSONObject out = obj("key", key, "hash", hash, "persistentId", file.opt("persistentId"));
        int[] info = imageInfo(data);
        if (info != null) {
            put(out, "w", info[0]);
            put(out, "h", info[1]);
            put(out, "o", info[2] == 0 ? null : obj("val", ORIENTATION[info[2]]));
        }
        return out;
    }

    /** qiniu's etag: 0x16 + sha1 of the data, or 0x96 + sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            if (data.length <= block) return b64(prefix(0x16, MessageDigest.getInstance("SHA-1").digest(data)));
            ByteArrayOutputStream sums = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block)
                sums.write(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            return b64(prefix(0x96, MessageDigest.getInstance("SHA-1").digest(sums.toByteArray())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] prefix(int b, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = (byte) b;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    // ---- image headers

    /** {width, height, EXIF orientation (0 for none), format (0 png, 1 jpeg, 2 gif)}, or null for other data. */
    static int[] imageInfo(byte[] d) {
        if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return new int[]{u32(d, 16, false), u32(d, 20, false), 0, 0};
        if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return new int[]{u16(d, 6, true), u16(d, 8, true), 0, 2};
        if (d.length < 4 || (d[0] & 0xff) != 0xFF || (d[1] & 0xff) != 0xD8) return null;
        int orientation = 0;
        for (int i = 2; i + 9 < d.length && (d[i] & 0xff) == 0xFF; ) {
            int marker = d[i + 1] & 0xff;
            if (marker == 0xD8 || marker == 0x01 || marker >= 0xD0 && marker <= 0xD7) {
                i += 2;
                continue;
            }
            int len = u16(d, i + 2, false);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                return new int[]{u16(d, i + 7, false), u16(d, i + 5, false), orientation, 1};
            if (marker == 0xE1 && i + 10 < d.length && new String(d, i + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) orientation = exifOrientation(d, i + 10);
            i += 2 + len;
        }
        return null;
    }

    static int exifOrientation(byte[] d, int tiff) {
        try {
            boolean le = d[tiff] == 'I';
            int ifd = tiff + u32(d, tiff + 4, le);
            for (int n = u16(d, ifd, le), e = ifd + 2; n-- > 0; e += 12)
                if (u16(d, e, le) == 0x0112) {
                    int v = u16(d, e + 8, le);
                    return v >= 1 && v <= 8 ? v : 0;
                }
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return 0;
    }

    static int u16(byte[] d, int i, boolean le) {
        return le ? (d[i] & 0xff) | (d[i + 1] & 0xff) << 8 : (d[i] & 0xff) << 8 | (d[i + 1] & 0xff);
    }

    static int u32(byte[] d, int i, boolean le) {
        return le ? u16(d, i, true) | u16(d, i + 2, true) << 16 : u16(d, i, false) << 16 | u16(d, i + 2, false);
    }
}
