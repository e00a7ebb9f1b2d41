/*
 * Adds a HashMap from key to node over SafeIterableMap so lookups skip the list walk, while order
 * stays in the node chain.
 */
package app.util.map;

import java.util.HashMap;

public final class IndexedSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    public final HashMap<K, Node<K, V>> index = new HashMap<>();

    @Override
    public Node<K, V> find(K key) {
        return this.index.get(key);
    }

    @Override
    public V remove(K key) {
        // super.remove finds the node through this overridden find, so the index entry is dropped
        // only afterwards.
        V removed = super.remove(key);
        this.index.remove(key);
        return removed;
    }

    /**
     * A new key is appended at the tail and null returned; an existing key keeps and returns its
     * old value.
     */
    public V putIfAbsent(K key, V value) {
        Node<K, V> node = this.find(key);
        if (node != null) {
            return node.value;
        } else {
            Node<K, V> safeNode = new Node<K, V>(key, value);
            ++this.size;
            Node<K, V> prevTail = this.tail;
            if (prevTail == null) {
                this.head = safeNode;
                this.tail = safeNode;
            } else {
                prevTail.next = safeNode;
                safeNode.prev = prevTail;
                this.tail = safeNode;
            }

            this.index.put(key, safeNode);
            return null;
        }
    }
}
