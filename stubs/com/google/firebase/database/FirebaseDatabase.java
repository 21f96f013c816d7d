/*
 * Stand-in for the hosted realtime database (com.google.firebase.database), which no registry here
 * serves: one in-memory tree per process, shared by every caller, with the calls that this app makes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the tree in memory for this process only and answers every call locally, so onCancelled
 * and onChildMoved are never called; children sort in plain string order, whereas the SDK puts
 * keys that are integers first, in numeric order.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: a leaf is a String, Number or Boolean, a node a TreeMap of its children. */
    final TreeMap<String, Object> root = new TreeMap<>();
    private final List<ChildRegistration> childListeners = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Callbacks reach the caller on the main thread after its call has returned. */
    static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        // Keys are a dash, 13 time digits and a 6-digit counter, unlike the SDK's 20-character
        // push keys with random characters; both kinds sort by push time.
        return String.format("-%013d%06d", now, pushCounter);
    }

    Object valueAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    void setValue(List<String> path, Object value) {
        // An empty map holds no data, so writing one removes the node, as null does.
        value = copy(value);
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        TreeMap<String, Object> parent = root;
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(parent);
            Object next = parent.get(key);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                parent.put(key, next);
            }
            parent = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            parent.remove(last);
            // A node left without children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
        } else {
            parent.put(last, value);
        }
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        ChildRegistration registration = new ChildRegistration(path, listener);
        childListeners.add(registration);
        registration.report(valueAt(path));
    }

    void removeChildListener(ChildEventListener listener) {
        childListeners.removeIf(registration -> registration.listener == listener);
    }

    /** Tells each child listener what changed under its node since it last heard. */
    void changed() {
        for (ChildRegistration registration : childListeners) {
            registration.report(valueAt(registration.path));
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            if (entry.getValue() != null) map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    private class ChildRegistration {
        final List<String> path;
        final ChildEventListener listener;
        TreeMap<String, Object> seen = new TreeMap<>();

        ChildRegistration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        void report(Object now) {
            TreeMap<String, Object> children = now instanceof TreeMap ? (TreeMap<String, Object>) now : new TreeMap<>();
            DatabaseReference ref = new DatabaseReference(FirebaseDatabase.this, path);
            String previous = null;
            for (Map.Entry<String, Object> child : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                String before = previous;
                if (!seen.containsKey(child.getKey())) {
                    deliver(() -> listener.onChildAdded(snapshot, before));
                } else if (!seen.get(child.getKey()).equals(child.getValue())) {
                    deliver(() -> listener.onChildChanged(snapshot, before));
                }
                previous = child.getKey();
            }
            for (Map.Entry<String, Object> old : seen.entrySet()) {
                if (!children.containsKey(old.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(old.getKey()), old.getValue());
                    deliver(() -> listener.onChildRemoved(snapshot));
                }
            }
            seen = children;
        }
    }
}
