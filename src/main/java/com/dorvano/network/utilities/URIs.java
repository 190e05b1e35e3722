package com.dorvano.network.utilities;

import android.net.Uri;

import com.dorvano.persistence.PersistenceManager;

/**
 * Server addresses, service endpoints and request paths. The default server address is a setting:
 * the system property "dorvano.server.url" (a local server, e.g. the one in stubs/server, in tests
 * and development runs), else the loopback address.
 */
public abstract class URIs {
    public static final String SERVER_URL_PROPERTY = "dorvano.server.url";

    public static final Uri URI_DEFAULT_SERVER = Uri.parse(System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080"));

    public static final String ENDPOINT_FE_CUSTOMER = "fecli";
    public static final String ENDPOINT_FE_EXPERT = "feope";
    public static final String ENDPOINT_WS_EXPERT = "wsope";

    public static final String PATH_VALIDATE_SERVER_HOST = "server/%s";
    public static final String PATH_UPLOAD_ASSISTANCE_IMAGE = "photo";
    public static final String PATH_UPLOAD_CHAT_ROOM_IMAGE = "chatphoto";
    public static final String PATH_UPLOAD_CHAT_ROOM_ATTACHMENT = "chatfile";
    public static final String PATH_UPLOAD_CHAT_CHANNEL_IMAGE = "channelchatphoto";
    public static final String PATH_DOWNLOAD_CHAT_ROOM_IMAGE_CUSTOMER = "chatphoto/%s/%s";
    public static final String PATH_DOWNLOAD_CHAT_ROOM_IMAGE_EXPERT = "messages/photo/%s/%s";
    public static final String PATH_DOWNLOAD_CHAT_CHANNEL_IMAGE = "messages/channelphoto/%s/%s";
    public static final String PATH_REQUEST_SPEECH_TO_TEXT_CONVERSION = "stt";
    public static final String PATH_REQUEST_TEXT_TO_SPEECH_CONVERSION = "tts";
    public static final String PATH_SEND_LOGS = "logs";
    public static final String PATH_CHECK_SKIN_UPDATES = "skin/%s/check";
    public static final String PATH_DOWNLOAD_SKIN_UPDATES = "skin/%s/download";
    public static final String PATH_NOTIFY_SKIN_INSTALLED = "skin/%s/installed";
    public static final String PATH_DOWNLOAD_ASSISTANCE_IMAGE = "attachment/%s/%s/%s";
    public static final String PATH_DOWNLOAD_ASSISTANCE_VIDEO = "assistances/%s/videos/%s";
    public static final String PATH_UPLOAD_SCREEN_RECORDER_AUDIO_TRACK = "assistances/%s/videos/%s/audio";
    public static final String PATH_UPLOAD_SCREEN_RECORDER_INPUT_AUDIO_TRACK = "assistances/%s/videos/%s/inputaudio";
    public static final String PATH_UPLOAD_SCREEN_RECORDER_VIDEO_TRACK = "assistances/%s/videos";
    public static final String PATH_FETCH_EXPERT_INFO = "operators/%s";
    public static final String PATH_FETCH_EXPERT_PLANS = "plans";
    public static final String PATH_FETCH_CHAT_ROOMS = "messages";
    public static final String PATH_FETCH_CHAT_ROOMS_STATUS = "messages/status";
    public static final String PATH_FETCH_CHAT_ROOM_MESSAGES = "messages/%s";
    public static final String PATH_FETCH_CHAT_TRANSLATION_LANGUAGES = "chats/languages-for-translation";
    public static final String PATH_INVITE_CUSTOMER = "sendsms";

    /**
     * Appends each segment's path to the base URI; a segment may hold several "/"-separated parts
     * and a query ("messages/r1?around=true").
     */
    public static Uri buildURI(Uri baseURI, String... segments) {
        Uri.Builder builder = baseURI.buildUpon();
        for (String segment : segments) {
            Uri parsed = Uri.parse(segment);
            for (String part : parsed.getPathSegments()) {
                builder.appendPath(part);
            }
            if (parsed.getQuery() != null) {
                builder.encodedQuery(parsed.getEncodedQuery());
            }
        }
        return builder.build();
    }

    /**
     * The server host the user chose in the settings, on the default server's scheme and port;
     * null when none is stored.
     */
    public static Uri getCustomServerURI() {
        String host = PersistenceManager.getString("settings.server_host");
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = URI_DEFAULT_SERVER.getPort();
        return URI_DEFAULT_SERVER.buildUpon().encodedAuthority(port == -1 ? host : host + ":" + port).build();
    }

    public static Uri getServerURI() {
        Uri custom = getCustomServerURI();
        // The setting is read when a network manager is made, not only when this class loads.
        return custom != null ? custom : Uri.parse(System.getProperty(SERVER_URL_PROPERTY, URI_DEFAULT_SERVER.toString()));
    }
}
