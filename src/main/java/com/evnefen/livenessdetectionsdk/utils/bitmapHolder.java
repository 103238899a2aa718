/*
 * Keeps Bitmap references in one static instance so that code without an Activity can store and
 * fetch images. Each slot is a public field with a plain getter and setter. Nothing here clears a
 * slot, so a stored bitmap stays reachable until it is overwritten or set to null.
 */
package com.evnefen.livenessdetectionsdk.utils;

import android.graphics.Bitmap;

/**
 * Provides temporary holder for images to be displayed outside of an Activity context
 */
public class bitmapHolder {

    /**
     * Created once when the class loads; all callers share these fields, and access is not
     * synchronized.
     */
    public final static bitmapHolder instance = new bitmapHolder();
    /**
     * Set and read through setNewImage and getNewImg.
     */
    public Bitmap newImg;

    /**
     * Fourteen independent slots; the code gives them no meaning or order.
     */
    public Bitmap img1;
    public Bitmap img2;
    public Bitmap img3;
    public Bitmap img4;
    public Bitmap img5;
    public Bitmap img6;
    public Bitmap img7;
    public Bitmap img8;
    public Bitmap img9;
    public Bitmap img10;
    public Bitmap img11;
    public Bitmap img12;
    public Bitmap img13;
    public Bitmap img14;

    /**
     * Setters store the caller's reference as it is, so later changes to that Bitmap, or its
     * recycling, show through here.
     */
    public void setImg1(Bitmap img1) {
        this.img1 = img1;
    }

    public void setImg2(Bitmap img2) {
        this.img2 = img2;
    }

    public void setImg3(Bitmap img3) {
        this.img3 = img3;
    }

    public void setImg4(Bitmap img4) {
        this.img4 = img4;
    }

    public void setImg5(Bitmap img5) {
        this.img5 = img5;
    }

    public void setImg6(Bitmap img6) {
        this.img6 = img6;
    }

    public void setImg7(Bitmap img7) {
        this.img7 = img7;
    }

    public void setImg8(Bitmap img8) {
        this.img8 = img8;
    }

    public void setImg9(Bitmap img9) {
        this.img9 = img9;
    }

    public void setImg10(Bitmap img10) {
        this.img10 = img10;
    }

    public void setImg11(Bitmap img11) {
        this.img11 = img11;
    }

    public void setImg12(Bitmap img12) {
        this.img12 = img12;
    }

    public void setImg13(Bitmap img13) {
        this.img13 = img13;
    }

    public void setImg14(Bitmap img14) {
        this.img14 = img14;
    }

    /**
     * Getters return whatever was stored, or null if the slot was never set.
     */
    public Bitmap getImg1() {
        return img1;
    }

    public Bitmap getImg2() {
        return img2;
    }

    public Bitmap getImg3() {
        return img3;
    }

    public Bitmap getImg4() {
        return img4;
    }

    public Bitmap getImg5() {
        return img5;
    }

    public Bitmap getImg6() {
        return img6;
    }

    public Bitmap getImg7() {
        return img7;
    }

    public Bitmap getImg8() {
        return img8;
    }

    public Bitmap getImg9() {
        return img9;
    }

    public Bitmap getImg10() {
        return img10;
    }

    public Bitmap getImg11() {
        return img11;
    }

    public Bitmap getImg12() {
        return img12;
    }

    public Bitmap getImg13() {
        return img13;
    }

    public Bitmap getImg14() {
        return img14;
    }

    public void setNewImage(Bitmap newImg) {
        this.newImg = newImg;
    }

    public Bitmap getNewImg() {
        return newImg;
    }
}
