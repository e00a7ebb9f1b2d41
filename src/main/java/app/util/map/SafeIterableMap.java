/*
 * Keeps key-value entries in a doubly linked list in insertion order and lets entries be removed
 * while iterators walk it. Each iterator from iterator() is registered in a WeakHashMap, and
 * remove notifies every registered one before unlinking the node so they can step past it. find is
 * a linear scan from head that a subclass can replace with an index. Equality compares entries in
 * list order, while the hash sums entry hashes.
 */
package app.util.map;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Weak keys let iterators nobody references drop out after garbage collection; the value
     * stored here is always Boolean.FALSE.
     */
    public final WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap();
    /**
     * Decremented by remove; code that links new nodes must increment it.
     */
    public int size = 0;

    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
               return true;
            } else if (!(obj instanceof Node)) {
                return false;
            } else {
                Node<?, ?> node = (Node) obj;
                return this.key.equals(node.key) && this.value.equals(node.value);
            }
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // XOR of key and value hashes; key hash 3 and value hash 5 give 6.
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public V setValue(V value) {
            // Values are final, so changing one means removing the key and inserting it again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    public abstract static class SupportRemove<K, V> {
        public abstract void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Walks from next up to cursor, the end marker and last node returned; stepBackward advances
     * next and stepForward pulls the marker back toward the start when its node is removed.
     */
    public abstract static class NodeIterator<K, V> extends SupportRemove<K, V> implements Iterator<Map.Entry<K, V>> {
        public Node<K, V> next;
        public Node<K, V> cursor;

        public NodeIterator(Node<K, V> next, Node<K, V> cursor) {
            this.cursor = cursor;
            this.next = next;
        }

        @Override
        public boolean hasNext() {
            return this.next != null;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Removing the only node left to visit, where next and the marker coincide, ends the
            // iteration.
            if (this.cursor == node && node == this.next) {
                this.next = null;
                this.cursor = null;
            }

            // For A, B, C with next at B and marker C, removing C moves the marker to B; the next
            // call returns B and then stops.
            if (this.cursor == node) {
                this.cursor = this.stepForward(this.cursor);
            }

            // If the node due next is removed, next moves to its neighbour, or becomes null when
            // it had reached the marker.
            if (this.next == node) {
                this.next = this.next != this.cursor && this.cursor != null ? this.stepBackward(this.next) : null;
            }

        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> result = this.next;
            // Returning the marker sets next to null, so from A with marker C this yields A, B, C
            // and stops.
            this.next = this.next != this.cursor && this.cursor != null ? this.stepBackward(this.next) : null;
            return result;
        }

        public abstract Node<K, V> stepForward(Node<K, V> node);

        public abstract Node<K, V> stepBackward(Node<K, V> node);
    }

    /**
     * Walks head to tail from a before-start state, reading each node's next at call time, so
     * nodes linked during iteration are still reached.
     */
    public final class ForwardIterator extends SupportRemove<K, V> implements Iterator<Map.Entry<K, V>> {
        public Node<K, V> cursor;
        public boolean beforeStart = true;

        @Override
        public boolean hasNext() {
            if (this.beforeStart) {
                return SafeIterableMap.this.head != null;
            } else {
                return this.cursor != null && this.cursor.next != null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.beforeStart) {
                this.beforeStart = false;
                this.cursor = SafeIterableMap.this.head;
            } else {
                this.cursor = this.cursor != null ? this.cursor.next : null;
            }

            return this.cursor;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Removing the current node moves the cursor to its predecessor, so the following
            // next() lands on the removed node's successor; with no predecessor it restarts from
            // head.
            if (node == this.cursor) {
                this.cursor = this.cursor.prev;
                this.beforeStart = this.cursor == null;
            }

        }
    }

    /**
     * stepBackward follows next links, so started at head with tail as marker it visits nodes from
     * head to tail.
     */
    public static final class DescendingIterator<K, V> extends NodeIterator<K, V> {
        protected DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        public Node<K, V> stepBackward(Node<K, V> node) {
            return node.next;
        }
    }

    public static final class AscendingIterator<K, V> extends NodeIterator<K, V> {
        protected AscendingIterator() {
            super(null, null);
        }

        @Override
        public Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }

        @Override
        public Node<K, V> stepBackward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Compares each stored key with equals from head onward and returns null when the key is
     * absent.
     */
    public Node<K, V> find(K key) {
        Node<K, V> entry = this.head;

        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }

        return entry;
    }

    public V remove(K key) {
        Node<K, V> entry = this.find(key);
        if (entry == null) {
            return null;
        } else {
            --this.size;
            // Iterators are told before unlinking, so the node's prev and next links are still
            // intact while they repair their positions.
            if (!this.iterators.isEmpty()) {
                Iterator<SupportRemove<K, V>> removeListeners = this.iterators.keySet().iterator();

                while (removeListeners.hasNext()) {
                    SupportRemove<K, V> iter = removeListeners.next();
                    iter.onNodeRemoved(entry);
                }
            }

            if (entry.prev != null) {
                entry.prev.next = entry.next;
            } else {
                this.head = entry.next;
            }

            if (entry.next != null) {
                entry.next.prev = entry.prev;
            } else {
                this.tail = entry.prev;
            }

            // Clearing the links keeps the removed node from pointing back into the list.
            entry.next = null;
            entry.prev = null;
            return entry.value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SafeIterableMap)) {
            return false;
        } else {
            SafeIterableMap<?, ?> map = (SafeIterableMap) obj;
            // After sizes match, entries are compared pairwise in list order, so the same entries
            // in a different order are unequal.
            if (this.size != map.size) {
                return false;
            } else {
                Iterator<Map.Entry<K, V>> iterator1 = this.iterator();
                Iterator iterator2 = map.iterator();

                while (iterator1.hasNext() && iterator2.hasNext()) {
                    Map.Entry<K, V> next1 = iterator1.next();
                    Object next2 = iterator2.next();
                    if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                        return false;
                    }
                }

                return !iterator1.hasNext() && !iterator2.hasNext();
            }
        }
    }

    @Override
    public int hashCode() {
        // Summing ignores order, unlike equals: [a=1, b=2] and [b=2, a=1] hash the same.
        int h = 0;
        Iterator<Map.Entry<K, V>> it = this.iterator();

        while (it.hasNext()) {
            h += (it.next()).hashCode();
        }

        return h;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Each call registers the new iterator so remove can repair it; on an empty map head and
        // tail are null and it returns nothing.
        DescendingIterator<K, V> descendingIterator = new DescendingIterator<>(this.head, this.tail);
        this.iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    @Override
    public String toString() {
        // Produces e.g. [a=1, b=2] from each entry's toString.
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("]");
        return sb.toString();
    }
}
