// Stand-in for Firebase Realtime Database: runs the query on the database file, as the server does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Query {

    private final String path;
    private String orderBy, equalTo;
    private final Handler main = new Handler(Looper.getMainLooper());

    Query(String path) {
        this.path = path;
    }

    public Query orderByChild(String child) {
        orderBy = child;
        return this;
    }

    public Query equalTo(String value) {
        equalTo = value;
        return this;
    }

    /** Reads the file once and delivers the matching children, ordered by key, on the main thread. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Runnable delivery;
        try {
            String file = System.getProperty("firebase.database");
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            JSONObject node = root.optJSONObject(path);
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = node == null ? Collections.<String>emptyIterator() : node.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject child = node.optJSONObject(key);
                if (equalTo == null || child != null && equalTo.equals(child.opt(orderBy))) {
                    keys.add(key);
                }
            }
            // Keys that are whole numbers come first, in numeric order, then the rest as text.
            Collections.sort(keys, (a, b) -> {
                boolean numberA = a.matches("-?\\d{1,9}"), numberB = b.matches("-?\\d{1,9}");
                return numberA && numberB ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b))
                        : numberA == numberB ? a.compareTo(b) : numberA ? -1 : 1;
            });
            final JSONObject result = new JSONObject();
            for (String key : keys) {
                result.put(key, node.get(key));
            }
            delivery = () -> listener.onDataChange(new DataSnapshot(result));
        } catch (Exception e) {
            delivery = () -> listener.onCancelled(new DatabaseError());
        }
        main.postAtTime(delivery, listener, SystemClock.uptimeMillis());
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Here this only drops a delivery that has not run yet; nothing else is listening.
        main.removeCallbacksAndMessages(listener);
    }
}
