/*
 * Reads the head entry of a shared queue without removing it, and parses that entry into an
 * operation.
 */
package com.google.firebase.messaging;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.regex.Pattern;

import store.SharedQueue;

public final class x_2 {
    public static WeakReference b;
    public SharedQueue a;

    public final synchronized w_2 a() {
        SharedQueue storage = this.a;
        String entry;
        // Locking the deque keeps peek from racing with other code that holds the same lock.
        synchronized ((ArrayDeque) storage.queue) {
            entry = (String) ((ArrayDeque) storage.queue).peek();
        }
        Pattern pattern = w_2.d;
        boolean empty = TextUtils.isEmpty(entry);
        w_2 operation = null;
        if (!empty) {
            // Limit -1 keeps empty trailing parts, so "a!" gives two parts and a w_2 with an empty
            // second part, while "a!b!c" gives three parts and null.
            String[] parts = entry.split("!", -1);
            if (parts.length == 2) {
                operation = new w_2(parts[0], parts[1]);
            }
        }
        return operation;
    }
}
