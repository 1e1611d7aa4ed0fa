/*
 * Returns its argument unchanged, so a check can sit inside an expression. A null argument throws
 * NullPointerException with String.valueOf(errorMessage) as the message, which is "null" when
 * errorMessage is null too.
 */
package com.vallato.bftnew.utils;

public class Preconditions {

    /**
     * 为空时抛出NullPointerException，否则返回原对象
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
