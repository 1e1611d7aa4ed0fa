/*
 * Declares no fields or methods, so it carries no data.
 */
package com.vallato.bftnew.bean;

public class FamilyBean {
}
