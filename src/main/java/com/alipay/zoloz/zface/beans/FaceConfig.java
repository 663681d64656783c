package com.alipay.zoloz.zface.beans;

/**
 * The face config a group collect runs with.
 */
public class FaceConfig {
    public Coll coll = new Coll();

    public Coll getColl() {
        return coll;
    }
}
