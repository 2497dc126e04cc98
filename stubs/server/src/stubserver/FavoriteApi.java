/*
 * Part of the backend stand-in (see StubServer): each user's favourites, kept in data under
 * "favorites" as {favorite_id, user_id, type, related_id}; type 1 a course, 2 a question, 4 a news
 * item. The list sends each favourite with the whole item under "course", "question" or "info"
 * (the shape JSONTools reads), newest favourite first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class FavoriteApi {
    /** isFavorited: not collected; doFavorite: the item does not exist (the app reads it as deleted). */
    private static final int NOT_COLLECTED = 10008, NO_SUCH_ITEM = 10009;

    static void register(StubServer server) {
        server.route("mobile/isFavorited.do", request ->
                errorCode(favorite(server, request) != null ? 0 : NOT_COLLECTED));
        server.route("mobile/doFavorite.do", request -> {
            if (related(server, request.intParam("type", -1), request.intParam("related_id", -1)) == null) {
                return errorCode(NO_SUCH_ITEM);
            }
            JsonArray favorites = favorites(server);
            JsonObject favorite = favorite(server, request);
            if (request.intParam("operate_type", -1) == 1 && favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("favorite_id", QuestionApi.nextId(favorites, "favorite_id"));
                favorite.addProperty("user_id", request.intParam("user_id", -1));
                favorite.addProperty("type", request.intParam("type", -1));
                favorite.addProperty("related_id", request.intParam("related_id", -1));
                favorites.add(favorite);
            } else if (request.intParam("operate_type", -1) == 0 && favorite != null) {
                favorites.remove(favorite);
            }
            return errorCode(0);
        });
        server.route("mobile/getFavoriteListByType.do", request -> {
            int userId = request.intParam("user_id", -1), type = request.intParam("type", -1);
            JsonArray favorites = favorites(server), list = new JsonArray();
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JsonObject favorite = favorites.get(i).getAsJsonObject();
                JsonObject related = related(server, type, favorite.get("related_id").getAsInt());
                if (favorite.get("user_id").getAsInt() == userId && favorite.get("type").getAsInt() == type && related != null) {
                    JsonObject item = favorite.deepCopy();
                    item.add(type == 1 ? "course" : type == 2 ? "question" : "info", related);
                    list.add(item);
                }
            }
            return StubServer.page(list, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
        });
    }

    private static JsonArray favorites(StubServer server) {
        if (!server.data.has("favorites")) {
            server.data.add("favorites", new JsonArray());
        }
        return server.data.getAsJsonArray("favorites");
    }

    /** The request's user's favourite of its type and related_id, or null. */
    private static JsonObject favorite(StubServer server, StubServer.Request request) {
        for (JsonElement element : favorites(server)) {
            JsonObject favorite = element.getAsJsonObject();
            if (favorite.get("user_id").getAsInt() == request.intParam("user_id", -1)
                    && favorite.get("type").getAsInt() == request.intParam("type", -1)
                    && favorite.get("related_id").getAsInt() == request.intParam("related_id", -1)) {
                return favorite;
            }
        }
        return null;
    }

    /** The course, question or news item a favourite of this type points at, or null. */
    private static JsonObject related(StubServer server, int type, int id) {
        switch (type) {
            case 1:
                return QuestionApi.find(server.data.getAsJsonArray("courses"), "course_id", id);
            case 2:
                JsonObject question = QuestionApi.find(server.data.getAsJsonArray("questions"), "question_id", id);
                return question == null ? null : QuestionApi.question(server, question);
            case 4:
                return QuestionApi.find(server.data.getAsJsonArray("news"), "info_id", id);
            default:
                return null;
        }
    }

    private static JsonObject errorCode(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("error_code", code);
        return result;
    }
}
