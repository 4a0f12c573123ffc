package com.melriro.telematics.data.releaseNotes;

import org.json.JSONObject;

/**
 * The notes of the newest app release, from the portal: its version code, and the notes as plain
 * text and as HTML.
 */
public class ReleaseNote {
    private final int versionCode;
    private final String notes;
    private final String html;

    public ReleaseNote(JSONObject json) {
        versionCode = json.optInt("versionCode");
        notes = json.optString("notes", null);
        html = json.optString("html", null);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getNotes() {
        return notes;
    }

    public String getHtml() {
        return html;
    }
}
