package com.welrovo.jdbc.mongodb.phoenix.sql.lib;

import java.util.NoSuchElementException;

/**
 * A set that keeps the order its elements were added in: the engine's OrderedHashSet.
 */
public class ObjectSet extends org.hsqldb.lib.OrderedHashSet {

    /**
     * Starts empty.
     */
    public ObjectSet() {
    }

    /** the elements, in the order they were added */
    public ObjectSet getValues() {
        // Gives this set itself, not a copy, so a change through either shows in both.
        return this;
    }

    @Override
    public ObjectIterator iterator() {
        // Wraps the engine iterator only to give it the ObjectIterator type; every call, remove
        // included, goes straight through.
        final org.hsqldb.lib.Iterator it = super.iterator();
        return new ObjectIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() throws NoSuchElementException {
                return it.next();
            }

            public int nextInt() throws NoSuchElementException {
                return it.nextInt();
            }

            public long nextLong() throws NoSuchElementException {
                return it.nextLong();
            }

            public void remove() throws NoSuchElementException {
                it.remove();
            }

            public void setValue(Object value) {
                it.setValue(value);
            }
        };
    }
}
