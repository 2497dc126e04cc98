/*
 * Stand-in for the app's backend, for runs and tests on this machine: the course resource server's
 * chapter packages, mobile/course/<courseId>/<chapterId>.zip (HttpConstant.DOWNLOAD.COURSE_DOWN_DIR),
 * built from the seed data in the course file format that the player reads (see below).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves each chapter as a zip, with Content-Length and Range (206 + Content-Range), no
 * Content-Disposition:
 * <pre>
 * 101011/              101011/101011   the course XML, DES-encrypted (key "mstudycc", IV 1..8)
 * 101011/image/        type-2 images DES-encrypted, named as cnt without .png/.jpg; type-3 images,
 *                      and type-2 images of ptype-4 pages, plain and named exactly as cnt
 * 101011/voice/        one WAV per non-exercise page, named in the page's &lt;sn&gt; ("1.wav" for page 1)
 * </pre>
 * Seed data: "chapter_pages" maps a chapter id to its versions, each a list of pages; the zip holds the
 * pages of the highest version not above the chapter's "version" in "sections". A page is
 * {"ptype", "title", "paragraphs": [{"type", "delay", "cnt", "bpos", "epos", "color", "enhance": [{"bpos",
 * "epos", "color"}], "image": [width, height, "RRGGBB"]}]} or an exercise {"ptype": 1|2, "etype",
 * "subject", "options": [...], "answer", "desc"}.
 */
public class ChapterZipApi {

    private static final Pattern PATH = Pattern.compile("/mobile/course/(\\d+)/(\\d+)\\.zip");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final long ENTRY_TIME = 1798761600000L;
    private static final int VOICE_RATE = 8000;

    private static StubServer server;
    /** Built zips by chapter, version and pages, so a chapter's length stays the same between requests. */
    private static final Map<String, byte[]> ZIPS = new HashMap<>();

    static void register(StubServer server) {
        ChapterZipApi.server = server;
        server.route("mobile/course/", ChapterZipApi::serve);
    }

    /**
     * The length of the chapter's zip, 0 when the chapter has no package: the chapter's "audioSize" in
     * the getCourseDetailsByCid reply.
     */
    public static long zipLength(int chapterId) throws Exception {
        byte[] zip = zip(chapterId);
        return zip == null ? 0 : zip.length;
    }

    private static Object serve(StubServer.Request request) throws Exception {
        HttpExchange exchange = request.exchange;
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        byte[] zip = null;
        if (path.matches() && Integer.parseInt(path.group(2)) / 1000 == Integer.parseInt(path.group(1))) {
            zip = zip(Integer.parseInt(path.group(2)));
        }
        if (zip == null) {
            StubServer.send(exchange, 404, "text/plain; charset=utf-8", "no such chapter package".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            StubServer.send(exchange, 200, "application/zip", zip);
            return null;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? zip.length - 1 : Math.min(Long.parseLong(m.group(2)), zip.length - 1);
        if (start >= zip.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
            StubServer.send(exchange, 416, "application/zip", new byte[0]);
            return null;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + zip.length);
        StubServer.send(exchange, 206, "application/zip", Arrays.copyOfRange(zip, (int) start, (int) end + 1));
        return null;
    }

    /** The chapter's zip for its current version, or null when it has no pages or no such chapter. */
    private static synchronized byte[] zip(int chapterId) throws Exception {
        JsonObject chapter = chapter(chapterId);
        JsonElement pagesByVersion = server.data.has("chapter_pages")
                ? server.data.getAsJsonObject("chapter_pages").get(String.valueOf(chapterId)) : null;
        if (chapter == null || pagesByVersion == null) {
            return null;
        }
        int version = chapter.get("version").getAsInt();
        int best = -1;
        for (String key : pagesByVersion.getAsJsonObject().keySet()) {
            int v = Integer.parseInt(key);
            if (v <= version && v > best) {
                best = v;
            }
        }
        if (best < 0) {
            return null;
        }
        JsonArray pages = pagesByVersion.getAsJsonObject().getAsJsonArray(String.valueOf(best));
        String key = chapterId + "/" + best + "/" + pages;
        byte[] zip = ZIPS.get(key);
        if (zip == null) {
            zip = build(chapterId, pages);
            ZIPS.put(key, zip);
        }
        return zip;
    }

    private static JsonObject chapter(int chapterId) {
        for (JsonElement section : server.data.getAsJsonArray("sections")) {
            for (JsonElement chapter : section.getAsJsonObject().getAsJsonArray("chapter_list")) {
                if (chapter.getAsJsonObject().get("chapter_id").getAsInt() == chapterId) {
                    return chapter.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static byte[] build(int chapterId, JsonArray pages) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<course>\n");
        Map<String, byte[]> images = new LinkedHashMap<>();
        Map<String, byte[]> voices = new LinkedHashMap<>();
        for (int i = 0; i < pages.size(); i++) {
            JsonObject page = pages.get(i).getAsJsonObject();
            int ptype = page.has("ptype") ? page.get("ptype").getAsInt() : 0;
            xml.append(" <page><pno>").append(i + 1).append("</pno><ptype>").append(ptype).append("</ptype>");
            if (page.has("title")) {
                xml.append("<title>").append(escape(page.get("title").getAsString())).append("</title>");
            }
            if (ptype == 1 || ptype == 2) {
                xml.append("<etype>").append(page.get("etype").getAsInt()).append("</etype>");
                xml.append("<subject>").append(escape(page.get("subject").getAsString())).append("</subject>");
                if (page.has("options")) {
                    JsonArray options = page.getAsJsonArray("options");
                    for (int o = 0; o < options.size(); o++) {
                        xml.append("<opt index=\"").append(o).append("\">").append(escape(options.get(o).getAsString())).append("</opt>");
                    }
                }
                xml.append("<answer>").append(escape(page.get("answer").getAsString())).append("</answer>");
                xml.append("<desc>").append(escape(page.get("desc").getAsString())).append("</desc>");
            } else {
                String sound = (i + 1) + ".wav";
                xml.append("<pres><sn>").append(sound).append("</sn></pres>\n");
                int duration = 1000;
                for (JsonElement p : page.getAsJsonArray("paragraphs")) {
                    JsonObject paragraph = p.getAsJsonObject();
                    duration += paragraph.has("delay") ? paragraph.get("delay").getAsInt() : 0;
                    paragraph(xml, paragraph);
                    addImages(images, paragraph, ptype);
                }
                voices.put(sound, wav(duration));
            }
            xml.append("</page>\n");
        }
        xml.append("</course>\n");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String dir = chapterId + "/";
            entry(zip, dir, null);
            entry(zip, dir + chapterId, encrypt(xml.toString().getBytes(StandardCharsets.UTF_8)));
            entry(zip, dir + "image/", null);
            for (Map.Entry<String, byte[]> image : images.entrySet()) {
                entry(zip, dir + "image/" + image.getKey(), image.getValue());
            }
            entry(zip, dir + "voice/", null);
            for (Map.Entry<String, byte[]> voice : voices.entrySet()) {
                entry(zip, dir + "voice/" + voice.getKey(), voice.getValue());
            }
        }
        return bytes.toByteArray();
    }

    private static void paragraph(StringBuilder xml, JsonObject paragraph) {
        xml.append("  <paragh");
        if (paragraph.has("delay")) {
            xml.append(" delay=\"").append(paragraph.get("delay").getAsInt()).append('"');
        }
        xml.append("><type>").append(paragraph.get("type").getAsInt()).append("</type><cnt");
        if (paragraph.has("bpos")) {
            xml.append(" bpos=\"").append(paragraph.get("bpos").getAsInt()).append('"');
        }
        if (paragraph.has("epos")) {
            xml.append(" epos=\"").append(paragraph.get("epos").getAsInt()).append('"');
        }
        xml.append('>').append(escape(paragraph.get("cnt").getAsString())).append("</cnt>");
        if (paragraph.has("color")) {
            xml.append("<color>").append(paragraph.get("color").getAsString()).append("</color>");
        }
        if (paragraph.has("enhance")) {
            for (JsonElement e : paragraph.getAsJsonArray("enhance")) {
                JsonObject enhance = e.getAsJsonObject();
                xml.append("<enhance bpos=\"").append(enhance.get("bpos").getAsInt())
                        .append("\" epos=\"").append(enhance.get("epos").getAsInt())
                        .append("\" color=\"").append(enhance.get("color").getAsString()).append("\"/>");
            }
        }
        xml.append("</paragh>\n");
    }

    /** The files an image paragraph reads: see the class comment. */
    private static void addImages(Map<String, byte[]> images, JsonObject paragraph, int ptype) throws Exception {
        if (!paragraph.has("image")) {
            return;
        }
        String cnt = paragraph.get("cnt").getAsString();
        int type = paragraph.get("type").getAsInt() / 100000;
        JsonArray spec = paragraph.getAsJsonArray("image");
        byte[] image = image(spec.get(0).getAsInt(), spec.get(1).getAsInt(), spec.get(2).getAsString(),
                cnt.endsWith(".jpg") ? "jpg" : "png");
        if (type == 2) {
            String name = cnt.endsWith(".png") || cnt.endsWith(".jpg") ? cnt.substring(0, cnt.lastIndexOf('.')) : cnt;
            images.put(name, encrypt(image));
        }
        if (type == 3 || type == 2 && ptype == 4) {
            images.put(cnt, image);
        }
    }

    /** A plain image of this colour with a darker border. */
    private static byte[] image(int width, int height, String color, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color, 16);
        int border = (rgb >> 1) & 0x7f7f7f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < 4 || y < 4 || x >= width - 4 || y >= height - 4;
                image.setRGB(x, y, edge ? border : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A quiet 500 Hz tone, 8 kHz 8-bit mono PCM WAV, this many milliseconds long. */
    private static byte[] wav(int millis) {
        int samples = VOICE_RATE * millis / 1000;
        byte[] wav = new byte[44 + samples];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(VOICE_RATE).putInt(VOICE_RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + Math.round(16 * Math.sin(2 * Math.PI * i / 16))));
        }
        return wav;
    }

    /** DES/CBC/PKCS5Padding with the course format's key and IV, as utils/DesUtils decrypts. */
    private static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("mstudycc".getBytes(StandardCharsets.US_ASCII), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return cipher.doFinal(data);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ENTRY_TIME);
        zip.putNextEntry(entry);
        if (data != null) {
            zip.write(data);
        }
        zip.closeEntry();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
