/*
 * Holds one serializable list row: a title and an int code, plus either a subtitle or an int
 * extra, depending on which constructor is used.
 */
package app.ui.fragments;

import java.io.Serializable;

public class ListEntry implements Serializable {
    public String title;
    public String subtitle;
    public int extra;
    public int code;
    /**
     * No constructor sets flags, so it stays 0 until assigned directly; likewise an unset subtitle
     * stays null and an unset extra stays 0.
     */
    public int flags;

    public ListEntry(final String title, final int code) {
        this.title = title;
        this.code = code;
    }

    public ListEntry(final String title, final int code, final String subtitle) {
        this.title = title;
        this.code = code;
        this.subtitle = subtitle;
    }

    public ListEntry(final String title, final int code, final int extra) {
        this.title = title;
        this.code = code;
        this.extra = extra;
    }
}
