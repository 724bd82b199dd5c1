// Stand-in for Cloud Firestore (firebase-firestore, not served here): DocumentSnapshot, the
// contents of one document of the in-memory store when it was read.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getString(String field) {
        return (String) data.get(field);
    }

    public Double getDouble(String field) {
        Number value = (Number) data.get(field);
        return value == null ? null : value.doubleValue();
    }

    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }

    /** Fills a new object through its setters, by the same names set stored it under. */
    public <T> T toObject(Class<T> valueType) {
        return CustomClassMapper.toObject(data, valueType);
    }
}
