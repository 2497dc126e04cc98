/*
 * Serializable news item holding an id, a title, a source link, the submit time, an author and a
 * summary. The time is kept as a string, so no date parsing or formatting happens here. No
 * serialVersionUID is declared, so Java computes one from the class shape, and adding or removing
 * fields changes it for stored serialized copies.
 */
package cc.mstudy.mspfm.model;

import java.io.Serializable;

public class News implements Serializable {

    private int info_id;
    private String info_title;// 标题
    private String original_href;

    private String submit_datetime;
    private String author; // 作者
    private String info_cnt; // 简介

    public String getInfo_cnt() {
        return info_cnt;
    }

    public void setInfo_cnt(String info_cnt) {
        this.info_cnt = info_cnt;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubmit_datetime() {
        return submit_datetime;
    }

    public void setSubmit_datetime(String submit_datetime) {
        this.submit_datetime = submit_datetime;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }


    public int getInfo_id() {
        return info_id;
    }

    public void setInfo_id(int info_id) {
        this.info_id = info_id;
    }

    public String getOriginal_href() {
        return original_href;
    }

    public void setOriginal_href(String original_href) {
        this.original_href = original_href;
    }

}
