/*
 * Presents an existing array as a read-only, fixed-size Collection. Size, membership and iteration
 * read the array directly, so later writes to that array by its owner show through the collection.
 * toArray copies the elements out, and every mutating method throws UnsupportedOperationException,
 * so the collection itself never changes the array.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayBackedCollection<E> implements Collection<E>
{
    /**
     * The caller's array itself, kept by reference; its length fixes size() for the life of the
     * collection.
     */
    private final E [] elements;

    public ArrayBackedCollection(E [] elements)
    {
        this.elements = elements;
    }

    @Override
    public int size()
    {
        return elements.length;
    }

    @Override
    public boolean isEmpty()
    {
        return elements.length == 0;
    }

    @Override
    public boolean contains(Object o)
    {
        for (Object e : elements)
        {
            // Null-aware equality as the Collection contract requires: a null argument matches
            // only null slots, otherwise the argument's equals decides.
            if (o == null ? e == null : o.equals(e))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public Iterator<E> iterator()
    {
        return new Iterator<E>()
        {
            // Starts before the first slot because next() pre-increments, so the first call
            // returns index 0.
            private int position = -1;

            @Override
            public boolean hasNext()
            {
                // Example: for a two-element array, positions -1 and 0 report true and position 1
                // reports false.
                return position + 1 < elements.length;
            }

            @Override
            public E next()
            {
                if (hasNext())
                {
                    return elements[++position];
                }

                // Past the end the Iterator contract calls for NoSuchElementException rather than
                // an array index error.
                throw new NoSuchElementException();
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("remove()");
            }
        };
    }

    @Override
    public E [] toArray()
    {
        // A copy with the backing array's runtime component type, so writes into the result do not
        // reach the backing array.
        return Arrays.copyOf(elements, elements.length);
    }

    @Override
    public <T> T [] toArray(T [] a)
    {
        if (a.length < elements.length)
        {
            // A too-small array is used only for its runtime type; a new array of that type and
            // exact size is returned.
            return (T[]) Arrays.copyOf(elements, elements.length, a.getClass());
        }
        else
        {
            System.arraycopy(elements, 0, a, 0, elements.length);

            if (a.length > elements.length)
            {
                // When there is spare room, a single null marks where the elements end; later
                // slots are left untouched.
                a[elements.length] = null;
            }

            return a;
        }
    }

    @Override
    public boolean add(E e)
    {
        throw new UnsupportedOperationException("add(E)");
    }

    @Override
    public boolean remove(Object o)
    {
        throw new UnsupportedOperationException("remove(Object)");
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        // An empty argument yields true; each element costs a linear scan, so the total work is
        // the product of both sizes.
        for (Object o : c)
        {
            if (!contains(o))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        throw new UnsupportedOperationException("addAll(Collection<E>)");
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("removeAll(Collection<E>)");
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        throw new UnsupportedOperationException("retainAll(Collection<E>)");
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("clear()");
    }
}
