/*
 * Part of the backend stand-in (see StubServer): the questions. Lists by type (0: all, the
 * 最新问答 tab), newest first; the replies of a question, oldest first, and replying; the tags of
 * a question type; asking a question. Also the small list helpers the other *Api files share.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class QuestionApi {

    static void register(StubServer server) {
        server.route("mobile/getQListForFpage.do", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement question : ofType(server.data.getAsJsonArray("questions"), "type", request.intParam("type", 0), "update_datetime")) {
                list.add(question(server, question.getAsJsonObject()));
            }
            return StubServer.page(list, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
        });
        server.route("mobile/getAnswerListByQid.do", request -> {
            int questionId = request.intParam("question_id", -1);
            JsonArray list = new JsonArray();
            for (JsonElement reply : server.data.getAsJsonArray("replies")) {
                if (reply.getAsJsonObject().get("question_id").getAsInt() == questionId) {
                    list.add(reply);
                }
            }
            return StubServer.page(list, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
        });
        server.route("mobile/doReply.do", request -> {
            JsonObject user = find(server.data.getAsJsonArray("users"), "user_id", request.intParam("user_id", -1));
            JsonObject question = find(server.data.getAsJsonArray("questions"), "question_id", request.intParam("question_id", -1));
            JsonObject result = new JsonObject();
            if (user == null || question == null) {
                result.addProperty("error_code", 10001);
                return result;
            }
            JsonArray replies = server.data.getAsJsonArray("replies");
            JsonObject reply = new JsonObject();
            reply.addProperty("reply_id", nextId(replies, "reply_id"));
            reply.add("question_id", question.get("question_id"));
            reply.addProperty("content", request.param("reply_cnt"));
            reply.add("user_name", user.get("user_name"));
            reply.add("photo_url", user.get("photo_url"));
            reply.addProperty("submit_datetime", now());
            replies.add(reply);
            result.addProperty("error_code", 0);
            result.add("replyId", reply.get("reply_id"));
            return result;
        });
        server.route("family/searchQuestionTag.do", request -> {
            int type = request.intParam("id", -1);
            JsonArray list = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("question_tags")) {
                JsonObject tag = element.getAsJsonObject();
                if (tag.get("type").getAsInt() == type) {
                    JsonObject item = new JsonObject();
                    item.add("questiontag_id", tag.get("questiontag_id"));
                    item.add("questiontag_name", tag.get("questiontag_name"));
                    list.add(item);
                }
            }
            return list;
        });
        server.route("mobile/questionSubmit.do", request -> {
            JsonObject user = find(server.data.getAsJsonArray("users"), "user_id", request.intParam("user_id", -1));
            JsonObject tag = find(server.data.getAsJsonArray("question_tags"), "questiontag_id", request.intParam("questiontag_id", -1));
            JsonObject result = new JsonObject();
            if (user == null || tag == null) {
                result.addProperty("error_code", 10001);
                return result;
            }
            JsonArray questions = server.data.getAsJsonArray("questions");
            JsonObject question = new JsonObject();
            question.addProperty("question_id", nextId(questions, "question_id"));
            question.add("type", tag.get("type"));
            question.addProperty("title", request.param("title"));
            question.addProperty("content", request.param("content"));
            question.add("user_name", user.get("user_name"));
            question.add("photo_url", user.get("photo_url"));
            question.add("questiontag_id", tag.get("questiontag_id"));
            question.add("questiontag_name", tag.get("questiontag_name"));
            question.addProperty("reward", request.intParam("reward", 0));
            question.addProperty("update_datetime", now());
            questions.add(question);
            result.add("question_id", question.get("question_id"));
            return result;
        });
    }

    /** A question as the lists send it: with its reply_num counted from the replies. */
    static JsonObject question(StubServer server, JsonObject question) {
        int replyNum = 0;
        for (JsonElement reply : server.data.getAsJsonArray("replies")) {
            if (reply.getAsJsonObject().get("question_id").equals(question.get("question_id"))) {
                replyNum++;
            }
        }
        JsonObject copy = question.deepCopy();
        copy.addProperty("reply_num", replyNum);
        return copy;
    }

    /** The items whose typeKey is type (type 0: all of them), newest first by the time text under timeKey. */
    static JsonArray ofType(JsonArray items, String typeKey, int type, String timeKey) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : items) {
            if (type == 0 || item.getAsJsonObject().get(typeKey).getAsInt() == type) {
                found.add(item.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing((JsonObject item) -> item.get(timeKey).getAsString()).reversed());
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }

    /** The item whose idKey is id, or null. */
    static JsonObject find(JsonArray items, String idKey, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(idKey).getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the largest idKey in the list. */
    static int nextId(JsonArray items, String idKey) {
        int max = 0;
        for (JsonElement item : items) {
            max = Math.max(max, item.getAsJsonObject().get(idKey).getAsInt());
        }
        return max + 1;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
