/*
 * Empty class whose nested static ResultBean is also empty.
 */
package com.vallato.bftnew.bean;

public class PoorBean {

    public static class ResultBean {
    }
}
