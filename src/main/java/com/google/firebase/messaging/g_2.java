package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Handles the intents delivered to the messaging service: a(...) one to process, b(...) one to
 * hand on to the service's own handling.
 */
public interface g_2 {
    void a(Intent intent);

    void b(Intent intent);
}
