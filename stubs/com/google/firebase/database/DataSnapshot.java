// Stand-in for Firebase Realtime Database: a node of the JSON tree and its value.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(child(keys.next()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    /** Whole numbers come as Long, like Firebase gives them. */
    public Object getValue() {
        if (value instanceof Number && ((Number) value).doubleValue() % 1 == 0) {
            return ((Number) value).longValue();
        }
        // A parent node gives a JSONObject here; Firebase gives a Map.
        return value;
    }
}
