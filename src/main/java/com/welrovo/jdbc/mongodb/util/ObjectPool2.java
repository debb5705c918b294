package com.welrovo.jdbc.mongodb.util;

import java.lang.reflect.Array;

/**
 * A very simple persistent pool of objects. Objects are obtained and released by direct array accesses indexed by a
 * stack top pointer; a new instance is only created when the pool is empty. Memory belonging to the pool gradually
 * atrophies if the sequence of requests never needs close to the maximum number of objects it issued. Instances are
 * not thread-safe.
 *
 */
public class ObjectPool2<T> {

    Class<T> type; // component type required by "generic" array creation
    ObjectFactory2<T> factory; // the instance factory to be called if the pool is empty when a new instance is needed
    int numGets; // running count of total number of get operations on this pool instance
    int numDropped; // running count of dropped objects
    int maxSize; // maximum number of objects currently kept in the array
    int poolSize; // the current top-of-stack for the pool
    T[] items; // the objects; maxSize will always be <= items.length

    /**
     * Construct and initialize an instance.
     *
     * @param type
     *            the class of the objects to be managed
     */
    ObjectPool2(Class<T> type) {
        this(type, null);
    }

    /**
     * Construct and initialize an instance.
     *
     * @param type
     *            the class of the objects to be managed
     * @param factory
     *            a factory to create new objects to put in the pool when needed
     */
    ObjectPool2(Class<T> type, ObjectFactory2<T> factory) {
        this.type = type;
        this.factory = factory;
        // The pool starts able to keep 16 objects, with an array of the same length.
        this.maxSize = 16;

        items = newArray(maxSize);
    }

    /**
     * Create an array of items of the type of this pool.
     *
     * @param maxSize
     *            the array length
     * @return the new array
     */
    private T[] newArray(int maxSize) {
        // The unchecked cast holds because Array.newInstance creates an array whose component type
        // is the given class.
        return (T[]) Array.newInstance(type, maxSize);
    }

    /**
     * Get an item from this pool instance. The pool item will be returned if the pool is not empty, otherwise a new
     * instance is created and returned.
     *
     * @return a created or previously used object, or null if creation failed
     */
    public T obtain() {
        T t;
        if (poolSize > 0) {
            // Objects come back last-released, first-obtained.
            t = items[--poolSize];
        } else {
            try {
                if (factory != null) {
                    t = factory.createInstance();
                } else {
                    // With no factory, T needs an accessible no-argument constructor. Any creation
                    // failure returns null without counting a get.
                    t = type.newInstance();
                }
            } catch (Exception ex) {
                return null;
            }
        }

        ++numGets;
        // Runs when numGets is a multiple of 1024. maxSize shrinks by one if drops are at most an
        // eighth of gets, e.g. 1024 gets with 128 or fewer drops. It never goes below 1.
        if ((numGets & 0x3ff) == 0) { // about every thousand gets
            if (maxSize > 1 && (numGets >> 3) >= numDropped) {
                --maxSize;
            }
        }
        return t;
    }

    /**
     * Return an item to this object pool.
     *
     * @param t
     *            the object to which this pool is to have a reference
     */
    public void release(T t) {
        if (poolSize < maxSize) {
            items[poolSize++] = t;
        } else {
            // if we are being called a lot and are dropping a lot, increase the maximum size of the collection of pool
            // items to reduce the number of discarded objects
            if ((numGets >> 3) < numDropped) {
                // Drops now exceed an eighth of gets. Capacity rises by 4, and the array doubles
                // only when exceeded, e.g. 16 to 20 makes the array 32 long. This object is kept,
                // not counted as dropped.
                maxSize += 4;
                // grow the pool entry array table if necessary
                if (maxSize > items.length) {
                    T[] tmp = items;
                    items = newArray(tmp.length << 1);
                    System.arraycopy(tmp, 0, items, 0, tmp.length);
                }
                items[poolSize++] = t;
            } else {
                // otherwise the object gets left to the tender mercies of the garbage collector
                ++numDropped;
            }
        }
    }

}
