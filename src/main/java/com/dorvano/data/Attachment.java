/*
 * Reads an attachment's MIME type, size, original file name and attachments_todel value from a
 * JSON object once, at construction, and exposes them read-only.
 */
package com.dorvano.data;

import com.dorvano.utilities.JSON;

import org.json.JSONObject;

public class Attachment {
    private final String mime_type;
    private final long size;
    private final String fileNameOriginal;
    private final String attachments_todel;

    public Attachment(JSONObject jsonObject) {
        this.mime_type = JSON.optString(jsonObject, "mime_type");
        // Size is the only value read with JSON.getLong; the three text values use JSON.optString.
        this.size = JSON.getLong(jsonObject, "size");
        this.fileNameOriginal = JSON.optString(jsonObject, "file_name_original");
        this.attachments_todel = JSON.optString(jsonObject, "attachments_todel");
    }

    public String getMime_type() {
        return mime_type;
    }
    public long getSize() {
        return size;
    }
    public String getFileNameOriginal() {
        return fileNameOriginal;
    }
    public String getAttachments_todel() {
        return attachments_todel;
    }
}
