/*
 * Read-only holder for one reply: the HTML content, the replier's name, the replier's photo path
 * and the submit time. All are strings with getters only.
 */
package cc.mstudy.mspfm.model;

/**
 * 问题的一条回复，字段名即服务器JSON的键名
 */
public class QuestionReplyBean {

    private String content;// 回复内容（HTML）
    private String user_name;
    private String photo_url;
    private String submit_datetime;

    public String getContent() {
        return content;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getSubmit_datetime() {
        return submit_datetime;
    }
}
