/*
 * Part of the backend stand-in (see StubServer): the news list of a category (info_type 1-5;
 * 0, the 最新资讯 tab, lists all of them), newest first, paged.
 */
package stubserver;

class NewsApi {

    static void register(StubServer server) {
        server.route("mobile/getInfosListByCate.do", request -> StubServer.page(
                QuestionApi.ofType(server.data.getAsJsonArray("news"), "info_type", request.intParam("info_type", 0), "submit_datetime"),
                request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
    }
}
