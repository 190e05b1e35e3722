/*
 * Holds audio content and a language choice for a speech recognition call; the only constructor
 * fixes the encoding at "LINEAR16" and the sample rate at 16000 Hz. The two static writers put the
 * settings and the content into a caller's JSON object, so writing the whole request takes both
 * calls, in either order since their keys differ. Equality, hashing and toString cover all four
 * fields.
 */
package com.dorvano.data;

import android.text.TextUtils;

import records.RecordBase;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpeechRecognitionRequest extends RecordBase {

    private final String content;
    private final Language config;
    private final String encoding;
    private final int sampleRateHertz;

    public SpeechRecognitionRequest(final String content, final Language config) {
        this.content = content;
        this.config = config;
        this.encoding = "LINEAR16";
        this.sampleRateHertz = 16000;
    }

    /**
     * bcp47 is written only when non-empty, so the key is left out rather than written blank. The
     * tag's country and language go out as clientLocale and languageCode. A null config or tag
     * throws NullPointerException here.
     */
    public static void writeConfig(final SpeechRecognitionRequest request, final JSONObject requestJson) throws JSONException {
        requestJson.put("encoding", request.encoding);
        requestJson.put("sampleRateHertz", request.sampleRateHertz);
        final Language language = request.config;
        final String languageTagValue = language.bcp47;
        if(!TextUtils.isEmpty(languageTagValue)) {
            requestJson.put("bcp47", languageTagValue);
        }
        final LanguageTag languageTag = language.tag;
        requestJson.put("clientLocale", languageTag.country);
        requestJson.put("languageCode", languageTag.language);
    }

    public static void writeContent(final SpeechRecognitionRequest request, final JSONObject requestJson) throws JSONException {
        requestJson.put("content", request.content);
    }

    @Override
    public final boolean equals(final Object object) {
        if(object instanceof SpeechRecognitionRequest) {
            final SpeechRecognitionRequest other = (SpeechRecognitionRequest)object;
            return
                sampleRateHertz == other.sampleRateHertz
                &&
                Objects.equals(content, other.content)
                &&
                Objects.equals(config, other.config)
                &&
                Objects.equals(encoding, other.encoding);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in with a multiplier of 31; for example, sampleRateHertz 16000 starts
        // the hash at 496000.
        int hash = sampleRateHertz * 31;
        hash = (Objects.hashCode(content) + hash) * 31;
        hash = (Objects.hashCode(config) + hash) * 31;
        return Objects.hashCode(encoding) + hash;
    }

    @Override
    public final String toString() {
        // Formats as ClassName[name=value, ...] with the field names listed in the string below.
        final Object[] values = new Object[] {
            content,
            config,
            encoding,
            sampleRateHertz
        };
        // Names pair with values by index, so this list must not be longer than the values array.
        // With this list the result reads SpeechRecognitionRequest[a=..., b=..., c=LINEAR16,
        // d=16000].
        final String names = "a;b;c;d";
        final String[] fieldNames = (names.length() == 0) ? new String[0] : names.split(";");
        final StringBuilder builder = new StringBuilder();
        builder.append(SpeechRecognitionRequest.class.getSimpleName());
        builder.append("[");
        for(int i = 0; i < fieldNames.length; i++) {
            builder.append(fieldNames[i]);
            builder.append("=");
            builder.append(values[i]);
            if(i != fieldNames.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

}
