/*
 * Holds one quote image record: its ids, tags, image URL, credit and counters, all set once by the
 * constructor and never changed. Only the id and the image URL have getters, so the other fields
 * are read by nothing here.
 */
package com.ixnovia.motivationalquotes;

import java.io.Serializable;

/**
 * A quote image as the backend lists it. Serializable, as the list is handed to the slideshow in
 * a Bundle.
 */
public class Image implements Serializable {
    private int q_id, u_id, c_id, q_views, q_downloads, q_favorites, q_shares;
    private String q_tags, q_imageurl, q_creditname, q_crediturl;

    /**
     * The argument order differs from the field declarations: the four strings come between c_id
     * and the counters.
     */
    public Image(int q_id, int u_id, int c_id, String q_tags, String q_imageurl, String q_creditname,
                 String q_crediturl, int q_views, int q_downloads, int q_favorites, int q_shares) {
        this.q_id = q_id;
        this.u_id = u_id;
        this.c_id = c_id;
        this.q_tags = q_tags;
        this.q_imageurl = q_imageurl;
        this.q_creditname = q_creditname;
        this.q_crediturl = q_crediturl;
        this.q_views = q_views;
        this.q_downloads = q_downloads;
        this.q_favorites = q_favorites;
        this.q_shares = q_shares;
    }

    public int getQ_id() {
        return q_id;
    }

    public String getQ_imageurl() {
        return q_imageurl;
    }
}
