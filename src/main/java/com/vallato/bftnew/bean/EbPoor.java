/*
 * Wraps a list of PoorBasic records; the constructor keeps the given list itself, so later changes
 * to that list show here.
 */
package com.vallato.bftnew.bean;

import java.util.List;

public class EbPoor {
    public List<PoorBasic> poors;

    public EbPoor(List<PoorBasic> poors) {
        this.poors = poors;
    }

    public List<PoorBasic> getPoors() {
        return poors;
    }

    public void setPoors(List<PoorBasic> poors) {
        this.poors = poors;
    }
}
