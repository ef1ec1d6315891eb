/*
 * A photo's URL and enabled flag, read by Gson from fields named the same.
 */
package com.teltevo.talleralpha.model;

public class Photo {
    private String photo_url;
    private boolean is_enable;

    public String getPhoto_url() {
        return photo_url;
    }

    public boolean is_enable() {
        return is_enable;
    }
}
