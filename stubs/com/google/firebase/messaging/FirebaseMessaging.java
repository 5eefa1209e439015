// Stand-in for Firebase Cloud Messaging (outside code; no push server is rebuilt): this install's token and topics.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    /** The token is made on first use and kept, so it differs per install and stays for it. */
    public Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // Completed at once with a local random value; Firebase gets the token from its server, so
        // its task can finish later or fail.
        source.setResult(token);
        return source.getTask();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return updateTopics(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return updateTopics(topic, false);
    }

    private Task<Void> updateTopics(String topic, boolean subscribe) {
        // A "/topics/" prefix fails here; Firebase strips it before checking.
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet("topics", topics).apply();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
