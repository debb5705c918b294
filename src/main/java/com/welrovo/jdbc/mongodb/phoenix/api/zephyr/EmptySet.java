/*
 * Builds a set that holds nothing: its iterator yields no elements and its size is always zero.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.zephyr;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * An immutable set without elements.
 */
public class EmptySet<E> extends AbstractSet<E> {

    @Override
    public Iterator<E> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
