package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Handles one intent delivered to the messaging service.
 */
public interface j {
    void a(Intent intent);
}
