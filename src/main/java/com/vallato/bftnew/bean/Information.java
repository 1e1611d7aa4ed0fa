/*
 * Holds three strings, title, date and content, each with a plain getter and setter. Being
 * Serializable, a whole instance can go into an Intent extra or a Bundle.
 */
package com.vallato.bftnew.bean;

import java.io.Serializable;

/**
 * 资讯：标题、日期、内容
 */
public class Information implements Serializable {
    private String title;
    private String date;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
