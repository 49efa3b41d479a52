// Stand-in for the Firebase Realtime Database: the data at a location at one time.
package com.google.firebase.database;

/** A value of the tree: a Map for a node, else a leaf; null when nothing is there. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.get(value, FirebaseDatabase.split(path)));
    }

    /** A copy: whole numbers are Long, a node is a Map. */
    public Object getValue() {
        return FirebaseDatabase.normalize(value);
    }

    public boolean exists() {
        return value != null;
    }
}
