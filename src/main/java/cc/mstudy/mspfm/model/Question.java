/*
 * Read-only question record filled from server JSON. There are only getters, so values arrive
 * through the parser. Because the class is Serializable, a whole question can be placed in an
 * Intent or a Bundle.
 */
package cc.mstudy.mspfm.model;

import java.io.Serializable;

/**
 * 问答：问题的内容、提问者和悬赏，字段名即服务器JSON的键名
 */
public class Question implements Serializable {

    /**
     * The server's question id.
     */
    private int question_id;
    private String title;// 标题
    private String content;// 问题描述
    private String user_name;// 提问者
    private String photo_url;// 提问者头像（相对地址）
    private String questiontag_name;// 标签
    private int reply_num;// 回复数
    private int reward;// 悬赏金币
    /**
     * The last update time as the server's string, not parsed.
     */
    private String update_datetime;

    public int getQuestion_id() {
        return question_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getQuestiontag_name() {
        return questiontag_name;
    }

    public int getReply_num() {
        return reply_num;
    }

    public int getReward() {
        return reward;
    }

    public String getUpdate_datetime() {
        return update_datetime;
    }
}
