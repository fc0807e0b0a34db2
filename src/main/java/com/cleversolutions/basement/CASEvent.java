package com.cleversolutions.basement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A list of listeners as linked nodes. A walk reads {@link Node#getNext()} before it calls a
 * listener, so listeners may add or remove themselves while the list is walked.
 */
public final class CASEvent<T> {
    @Nullable
    private volatile Node<T> root;

    @Nullable
    public Node<T> getRoot() {
        return root;
    }

    /**
     * Appends the value unless it is already in the list.
     */
    public synchronized void add(@NonNull T value) {
        Node<T> node = root;
        if (node == null) {
            root = new Node<>(value);
            return;
        }
        while (true) {
            if (node.value == value) return;
            if (node.next == null) break;
            node = node.next;
        }
        node.next = new Node<>(value);
    }

    public synchronized void remove(@NonNull T value) {
        Node<T> prev = null;
        Node<T> node = root;
        while (node != null) {
            if (node.value == value) {
                if (prev == null) root = node.next;
                else prev.next = node.next;
                return;
            }
            prev = node;
            node = node.next;
        }
    }

    public synchronized void clear() {
        root = null;
    }

    public static final class Node<T> {
        private final T value;
        @Nullable
        private volatile Node<T> next;

        Node(T value) {
            this.value = value;
        }

        @NonNull
        public T getValue() {
            return value;
        }

        @Nullable
        public Node<T> getNext() {
            return next;
        }
    }
}
