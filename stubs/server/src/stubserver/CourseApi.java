/*
 * Part of the backend stand-in (see StubServer): the course endpoints. Course families, courses
 * (course_id = family_id * 100 + n), their sections and chapters (section_id = course_id * 100 + n),
 * the notes of each user on a course, the discussion posts of each course, and the course logos
 * (small solid-colour JPEGs), all over the seed data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class CourseApi {

    /** Discussion posts per page of discuss/getDiscussByCourse.do (the app sends only pageno). */
    static final int DISCUSS_PAGE_SIZE = 10;

    static void register(StubServer server) {
        // 推荐课程：isRecommend > 0
        server.route("mobile/getRecommendList.do", request -> {
            JsonArray result = new JsonArray();
            for (JsonElement course : server.data.getAsJsonArray("courses")) {
                if (course.getAsJsonObject().get("isRecommend").getAsInt() > 0) {
                    result.add(course);
                }
            }
            return result;
        });

        // 课程目录
        server.route("mobile/findFamilyList.do", request -> server.data.getAsJsonArray("families"));

        // 某一分类的课程，分页
        server.route("mobile/getListByCate.do", request -> {
            JsonArray courses = under(server.data.getAsJsonArray("courses"), "course_id", request.intParam("course_catalog", -1));
            return StubServer.page(courses, request.intParam("pageIndex", 1), request.intParam("pageSize", 10));
        });

        // 课程的节和章
        // audioSize: the length of the chapter's package (0: nothing to download)
        server.route("mobile/getCourseDetailsByCid.do", request -> {
            JsonArray sections = under(server.data.getAsJsonArray("sections"), "section_id", request.intParam("course_id", -1));
            for (JsonElement section : sections) {
                for (JsonElement chapter : section.getAsJsonObject().getAsJsonArray("chapter_list")) {
                    chapter.getAsJsonObject().addProperty("audioSize", ChapterZipApi.zipLength(chapter.getAsJsonObject().get("chapter_id").getAsInt()));
                }
            }
            return sections;
        });

        // 用户在某课程上的笔记：顶层的JSON数组
        server.route("mobile/getNotesByCourseid.do", request -> {
            int courseId = request.intParam("course_id", -1);
            int userId = request.intParam("user_id", -1);
            JsonArray notes = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("notes")) {
                JsonObject note = element.getAsJsonObject();
                if (note.get("course_id").getAsInt() == courseId && note.get("user_id").getAsInt() == userId) {
                    JsonObject item = new JsonObject();
                    item.add("chapter_name", note.get("chapter_name"));
                    item.add("submit_datetime", note.get("submit_datetime"));
                    item.add("content", note.get("content"));
                    notes.add(item);
                }
            }
            return notes;
        });

        // 课程讨论，最新的在前，按pageno分页
        server.route("discuss/getDiscussByCourse.do", request -> {
            int courseId = request.intParam("course_id", -1);
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("discussions")) {
                JsonObject post = element.getAsJsonObject();
                if (post.get("course_id").getAsInt() == courseId) {
                    posts.add(post);
                }
            }
            posts.sort(Comparator.comparing((JsonObject post) -> post.get("submit_datetime").getAsString()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject post : posts) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"content", "submit_datetime", "user_id", "photo_url", "user_level", "user_name"}) {
                    item.add(key, post.get(key));
                }
                list.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("course_discusslist", StubServer.page(list, request.intParam("pageno", 1), DISCUSS_PAGE_SIZE));
            return result;
        });

        // 课程封面 images/course/<id>/small.jpg：每门课程一种颜色
        server.route("images/course/", request -> {
            String[] parts = request.exchange.getRequestURI().getPath().split("/");
            JsonArray courses = server.data.getAsJsonArray("courses");
            int index = -1;
            if (parts.length == 5 && parts[4].equals("small.jpg")) {
                for (int i = 0; i < courses.size(); i++) {
                    if (courses.get(i).getAsJsonObject().get("course_id").getAsString().equals(parts[3])) {
                        index = i;
                    }
                }
            }
            if (index < 0) {
                StubServer.send(request.exchange, 404, "text/plain; charset=utf-8", new byte[0]);
            } else {
                StubServer.send(request.exchange, 200, "image/jpeg", logo(index));
            }
            return null;
        });
    }

    /** The items of list whose id (idKey) is parentId followed by two digits. */
    static JsonArray under(JsonArray list, String idKey, int parentId) {
        JsonArray result = new JsonArray();
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get(idKey).getAsInt() / 100 == parentId) {
                result.add(item);
            }
        }
        return result;
    }

    /** A 160x120 JPEG of one colour; course n of the list gets its own hue. */
    static byte[] logo(int index) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((index * 0.17f) % 1f, 0.55f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
