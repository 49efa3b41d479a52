// Stand-in for the Firebase Realtime Database: one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the data as a tree of maps (leaves: String, Long, Double, Boolean) and tells each
 * listener of the value at its path when it is added and whenever it changes, later, on the main
 * thread, as the real one does.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Never changed in place: each write builds new maps along its path. */
    private Object root;
    /** Each listener with the path it listens at. */
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<ValueEventListener, String>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void set(String path, Object value) {
        Object oldRoot = root;
        root = put(oldRoot, split(path), 0, normalize(value));
        Map<ValueEventListener, String> heard = new LinkedHashMap<ValueEventListener, String>(listeners);
        for (Map.Entry<ValueEventListener, String> entry : heard.entrySet()) {
            String[] at = split(entry.getValue());
            Object before = get(oldRoot, at);
            Object after = get(root, at);
            if (before == null ? after != null : !before.equals(after)) {
                tell(entry.getKey(), after);
            }
        }
    }

    void addListener(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        tell(listener, get(root, split(path)));
    }

    private static void tell(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    static Object get(Object node, String[] parts) {
        for (String part : parts) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    /** A copy of value in the tree's form; whole numbers become Long, an empty map null. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) node.put(String.valueOf(entry.getKey()), child);
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = put(copy.get(parts[i]), parts, i + 1, value);
        if (child == null) {
            copy.remove(parts[i]);
        } else {
            copy.put(parts[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }
}
