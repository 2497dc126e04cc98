/*
 * Part of the backend stand-in (see StubServer): the searches of courses, questions and news by
 * name (case-insensitive substring), answered as {totalcount, courseList|quesList|infoList} with
 * the page pageno of pagesize items.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SearchApi {

    static void register(StubServer server) {
        server.route("mobile/getCoursesLikeName.do", request ->
                search(request, server.data.getAsJsonArray("courses"), "course_name", request.param("course_name"), "courseList"));
        server.route("mobile/getQuesLikeName.do", request -> {
            JsonArray questions = new JsonArray();
            for (JsonElement question : QuestionApi.ofType(server.data.getAsJsonArray("questions"), "type", 0, "update_datetime")) {
                questions.add(QuestionApi.question(server, question.getAsJsonObject()));
            }
            return search(request, questions, "title", request.param("ques_name"), "quesList");
        });
        server.route("mobile/getInfoLikeName.do", request ->
                search(request, QuestionApi.ofType(server.data.getAsJsonArray("news"), "info_type", 0, "submit_datetime"),
                        "info_title", request.param("info_name"), "infoList"));
    }

    private static JsonObject search(StubServer.Request request, JsonArray items, String nameKey, String name, String listKey) {
        String keyword = name == null ? "" : name.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(nameKey).getAsString().toLowerCase().contains(keyword)) {
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalcount", found.size());
        result.add(listKey, StubServer.page(found, request.intParam("pageno", 1), request.intParam("pagesize", 50)));
        return result;
    }
}
