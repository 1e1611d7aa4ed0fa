/*
 * Plain holder for a server reply's success code, message and data, filled through its setters by
 * a JSON parser. Because data stays raw JSON text, callers parse it a second time into the type
 * they expect.
 */
package com.vallato.bftnew.bean;

/**
 * 服务器返回的数据 {success, message, data}，success为0表示成功。
 * fastjson把data中的对象或数组原样作为JSON文本放进String字段。
 */
public class MyApi {
    private int success;
    private String message;
    private String data;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
