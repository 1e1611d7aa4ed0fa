/*
 * Holds one name string with a plain getter and setter.
 */
package com.vallato.bftnew.bean;

/**
 * 登录返回的用户信息
 */
public class UserInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
