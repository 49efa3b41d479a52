// Stand-in for the Firebase Realtime Database: a location in the tree.
package com.google.firebase.database;

/** A path ("" for the root, parts joined by '/') in the database. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Writes value here: a Map becomes a node of children, null deletes. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }
}
