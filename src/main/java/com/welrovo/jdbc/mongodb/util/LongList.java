package com.welrovo.jdbc.mongodb.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>
 * The {@link LongList} class enables you to produce a growable array of objects that, like arrays, can be instantly accessed
 * by an index position. The constituent elements create an array that can grow or shrink as needed to accommodate adding and
 * removing items after the {@link LongList} is created.
 * </p>
 * <p>
 * {@link LongList} can contain any type of object. You will have to cast it to the correct type when reading from
 * {@link LongList}.
 * </p>
 * <p>
 * {@link LongList} is not thread safe. {@link LongList} can be synchronized by using
 * {@link java.util.Collections#synchronizedList(List)}:
 * </p>
 * <p>
 * List list = Collections.synchronizedList(new LongList(...));
 * </p>
 */
public class LongList extends AbstractList implements Serializable, Cloneable, List
{

    private static String footprint = "$Revision$";

    /**
     * The array buffer holding the elements.
     */
    protected Object   elementData[];

    /**
     * The number of valid elements in {@link #elementData}.
     */
    protected int      elementCount;

    /**
     * The amount by which the capacity grows; doubles the capacity if not positive.
     */
    protected int      capacityIncrement;

    /**
     * Changing this value stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = -2767605614048989439L;

    /**
     * Constructs an empty {@link LongList} with the specified initial capacity and capacity increment.
     * 
     * @param initialCapacity the initial size of the {@link LongList}
     * @param capacityIncrement the size to extend <b>elementData</b> when it needs to grow
     * @exception IllegalArgumentException if the specified initial capacity is negative
     */
    public LongList(int initialCapacity, int capacityIncrement)
    {
        super();
        // A capacity of zero is allowed; the first add then grows the array to exactly the needed
        // size.
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        elementData = new Object[initialCapacity];
        // A value of zero or less makes the array double when it grows.
        this.capacityIncrement = capacityIncrement;
    }

    /**
     * Constructs an empty {@link LongList} with the specified initial capacity and with its capacity increment equal to zero.
     * 
     * @param initialCapacity the initial size of the {@link LongList}
     * @exception IllegalArgumentException if the specified initial capacity is negative
     */
    public LongList(int initialCapacity)
    {
        this(initialCapacity, 0);
    }

    /**
     * Constructs a empty vector so that its internal data array has size
     * {@code 10} and its standard capacity increment is zero.
     */
    public LongList()
    {
        // Default capacity of 10, doubling on growth.
        this(10);
    }

    /**
     * Constructs a vector containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * toArray method. The {@link LongList} instance has a capacity of 110% the
     * size of the specified collection. (its standard capacity increment is
     * zero)
     *
     * @param c the collection whose elements are to be placed into this
     *       vector.
     */
    public LongList(Collection c)
    {
        // The capacity increment keeps its default of zero, so this list doubles when it grows.
        elementCount = c.size();
        // 10% for growth
        elementData = new Object[(int)Math.min(((long)elementCount * 110L) / 100, Integer.MAX_VALUE)];
        c.toArray(elementData);
    }

    /**
     * Copies the components of this {@link LongList} into the specified array. The item at index k in this {@link LongList} is
     * copied into component k of anArray. The specified array must be large enough to hold all the objects in this {@link LongList}.
     * 
     * @param anArray the array into which the components get copied
     */
    public void copyInto(Object[] anArray)
    {
        // anArray must have at least size() slots, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(elementData, 0, anArray, 0, elementCount);
    }

    /**
     * Trims the capacity of this vector to be the {@link LongList}'s current size.
     */
    public void trimToSize()
    {
        // The modification count changes even when the capacity is already exact.
        modCount++;
        int oldCapacity = elementData.length;
        if (elementCount < oldCapacity)
        {
            Object oldData[] = elementData;
            elementData = new Object[elementCount];
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    /**
     * Increases the capacity of this {@link LongList}, if necessary, to ensure that it can hold at least the number of components
     * specified by the minimum capacity argument.
     * 
     * @param minCapacity the desired minimum capacity
     */
    public void ensureCapacity(int minCapacity)
    {
        // Unlike the private helper, the public call counts as a modification.
        modCount++;
        ensureCapacityHelper(minCapacity);
    }

    /**
     * Grows the internal array if needed without changing the modification count.
     * 
     * @see #ensureCapacity(int)
     */
    private void ensureCapacityHelper(int minCapacity)
    {
        // Called before every insertion; all slots from elementCount upward are kept null, which
        // setSize relies on.
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity)
        {
            Object oldData[] = elementData;
            // Example: capacity 10 grows to 20 with an increment of 0, or to 15 with an increment
            // of 5; a capacity of 0 doubles to 0, so minCapacity is used instead.
            int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            elementData = new Object[newCapacity];
            // Only the valid elements are copied; the new array's tail is null.
            System.arraycopy(oldData, 0, elementData, 0, elementCount);
        }
    }

    /**
     * Sets the size of this {@link LongList}. If the new size is greater than the current size, new <b>null</b> items are added to
     * the end of the {@link LongList}. If the new size is less than the current size, all components at index newSize and
     * greater are discarded.
     * 
     * @param newSize the desired number of components in this {@link LongList}
     */
    public void setSize(int newSize)
    {
        modCount++;
        // Growing needs no clearing because slots past elementCount are always null.
        if (newSize > elementCount)
            ensureCapacityHelper(newSize);
        else
            for (int i = newSize; i < elementCount; i++)
            {
                // Clearing the cut-off slots keeps the tail null and releases the references.
                elementData[i] = null;
            }
        elementCount = newSize;
    }

    /**
     * Returns the current capacity of this {@link LongList}.
     * 
     * @return an int representing the current capacity of this {@link LongList}
     */
    public int capacity()
    {
        return elementData.length;
    }

    /**
     * Returns the number of components in this {@link LongList}, which are returned by the methods iterator() and elements().
     * 
     * @return an int representing the number of components in this {@link LongList}
     */
    public int size()
    {
        return elementCount;
    }

    /**
     * Reurns true if this vector contains no elements.
     *
     * @return <code>true</code> if and only if this vector contains
     *         no items; <code>false</code> otherwise.
     */
    public boolean isEmpty()
    {
        return elementCount == 0;
    }

    /**
     * Returns an Enumeration of the elements of this {@link LongList}. The returned Enumeration follows the item order in
     * elementData array of this {@link LongList}.
     * 
     * @return an Enumeration of the elements of this {@link LongList}
     * @see java.util.Enumeration
     */
    public Enumeration elements()
    {
        return new Enumeration()
        {
            // The enumeration reads the live fields with no modification check, so changes made
            // during enumeration are seen, not reported.
            int count = 0;

            public boolean hasMoreElements()
            {
                return count < elementCount;
            }

            public Object nextElement()
            {
                if (count < elementCount)
                {
                    return (elementData[count++]);
                }
                throw new NoSuchElementException("UtilVectorUnsynced Enumeration");
            }
        };
    }

    /**
     * Searchs this {@link LongList} you want is existed? If you are searching data that given object is equal that this object.
     * 
     * @param elem the object you want to search is in this {@link LongList} or not
     * @return true if given object is equal to object in this {@link LongList}, otherwise return false
     */
    public boolean contains(Object elem)
    {
        return indexOfFrom(elem, 0) >= 0;
    }

    /**
     * Searchs this {@link LongList} from first to end of items. If equal object is found, then index number is return. Returns -1
     * otherwise.
     * 
     * @param elem the object you want to get its index number
     * @return an int representing the index number of given object
     */
    public int indexOf(Object elem)
    {
        return indexOfFrom(elem, 0);
    }

    /**
     * Searchs this {@link LongList} from given index number to end of items. If equal object is found, then index number is
     * return. Returns -1 otherwise.
     * 
     * @param elem the object you want to get its index number
     * @param index the index number starting point to search
     * @return an int representing the index number of given object
     */
    public int indexOfFrom(Object elem, int index)
    {
        if (elem == null)
        {
            // A null search matches null slots; otherwise elem's own equals decides a match.
            for (int i = index; i < elementCount; i++)
            {
                if (elementData[i] == null)
                    return i;
            }
        }
        else
        {
            for (int i = index; i < elementCount; i++)
            {
                if (elem.equals(elementData[i]))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Searchs this {@link LongList} from end to first of items. If equal object is found, then index number is return. Returns -1
     * otherwise.
     * 
     * @param elem the object you want to get its index number
     * @return an int representing the index number of given object
     */
    public int lastIndexOf(Object elem)
    {
        // On an empty list the start index is -1, so no slot is read and -1 is returned.
        return lastIndexOfFrom(elem, elementCount - 1);
    }

    /**
     * Searchs this {@link LongList} from given index number to first of items. If equal object is found, then index number is
     * return. Returns -1 otherwise.
     * 
     * @param elem the object you want to get its index number
     * @param index the index number starting point to search
     * @return an int representing the index number of given object
     */
    public int lastIndexOfFrom(Object elem, int index)
    {
        // Only the upper bound is checked; a negative index just skips the loop and returns -1.
        if (index >= elementCount)
            throw new IndexOutOfBoundsException(index + " >= " + elementCount);
        if (elem == null)
        {
            for (int i = index; i >= 0; i--)
            {
                if (elementData[i] == null)
                    return i;
            }
        }
        else
        {
            for (int i = index; i >= 0; i--)
            {
                if (elem.equals(elementData[i]))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the object at the specified index.
     * 
     * @param index an index into this {@link LongList}
     * @return object at the specified index
     * @exception ArrayIndexOutOfBoundsException if an invalid index was given.
     */
    public Object elementAt(int index)
    {
        // A negative index is not checked here and fails at the array access with
        // ArrayIndexOutOfBoundsException.
        if (index >= elementCount)
        {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        return (elementData[index]);
    }

    /**
     * Returns the first component (the item at index 0) of this {@link LongList}.
     * 
     * @return the first component of this {@link LongList}
     * @exception NoSuchElementException if this {@link LongList} has no components.
     */
    public Object firstElement()
    {
        if (elementCount == 0)
        {
            throw new NoSuchElementException();
        }
        return (elementData[0]);
    }

    /**
     * Returns the last component of this {@link LongList}.
     * 
     * @return the last component of this {@link LongList}
     * @exception NoSuchElementException if this {@link LongList} has no components.
     */
    public Object lastElement()
    {
        if (elementCount == 0)
        {
            throw new NoSuchElementException();
        }
        return (elementData[elementCount-1]);
    }

    /**
     * Replaces the component at the specified index of this {@link LongList} with the specified object.
     * 
     * @param obj the new object to store at the specified index
     * @param index an index into this {@link LongList}
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     */
    public void setElementAt(Object obj, int index)
    {
        if (index >= elementCount)
        {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        elementData[index] = obj;
    }

    /**
     * Deletes the component at the specified index. All items that are not included to changes are shifted to left hand side
     * once. The size of this {@link LongList} is decreased by 1.
     * 
     * @param index the index number of object wants to delete
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     */
    public void removeElementAt(int index)
    {
        modCount++;
        if (index >= elementCount)
        {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
        }
        else if (index < 0)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // j is the count of elements after index that shift one place left.
        int j = elementCount - index - 1;
        if (j > 0)
            System.arraycopy(elementData, index + 1, elementData, index, j);
        elementCount--;
        // Nulls the vacated last slot so the tail stays null.
        elementData[elementCount] = null;
    }

    /**
     * Inserts the specified item as a component in this {@link LongList} at the specified index. Each component in this
     * {@link LongList} with an index greater or equal to the specified index is shifted upward to have an index one greater than
     * the value it had previously.
     * 
     * @param obj an object to insert into this {@link LongList}
     * @param index an index into this {@link LongList}
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     */
    public void insertElementAt(Object obj, int index)
    {
        modCount++;
        // An index equal to size() appends.
        if (index > elementCount)
        {
            throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
        }
        ensureCapacityHelper(elementCount + 1);
        // arraycopy copies overlapping ranges as if through a temporary array, so the in-place
        // shift right keeps every element.
        System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
        elementData[index] = obj;
        elementCount++;
    }

    /**
     * Adds the specified item as the last component in this {@link LongList}. This is equivalent to add(anObject).
     * 
     * @param obj the object to insert into this {@link LongList}
     * @exception java.lang.OutOfMemoryError when system can not increase memory anymore
     */
    public void addElement(Object obj)
    {
        modCount++;
        ensureCapacityHelper(elementCount + 1);
        elementData[elementCount++] = obj;
    }

    /**
     * Deletes the first component of this {@link LongList} which existed in this {@link LongList} that stores the same data as
     * the argument. If equal object is found & deleted, then return is true. Returns false otherwise meaning not found & deleted.
     * 
     * @param obj object wants to delete from this {@link LongList}
     * @return true if object is found in this {@link LongList} otherwise false
     */
    public boolean removeElement(Object obj)
    {
        // The count is bumped even when nothing is found, and again in removeElementAt when
        // something is removed.
        modCount++;
        int i = indexOf(obj);
        if (i >= 0)
        {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * Deletes all components from this {@link LongList}.
     */
    public void removeAllElements()
    {
        modCount++;
        for (int i = 0; i < elementCount; i++)
        {
            elementData[i] = null;
        }
        elementCount = 0;
    }

    /**
     * Returns a clone of this {@link LongList}. The copy will contain a reference to a clone of the internal data array, not a
     * reference to the original internal data array of this {@link LongList} object.
     * 
     * @return a clone of this {@link LongList}
     */
    public Object clone()
    {
        try
        {
            // super.clone copies field values, including the elementData reference, so the array
            // is replaced below.
            LongList v = (LongList)super.clone();
            // The clone's array is trimmed to the element count, and its modification count starts
            // at zero.
            v.elementData = new Object[this.elementCount];
            System.arraycopy(elementData, 0, v.elementData, 0, this.elementCount);
            v.modCount = 0;
            return v;
        }
        catch (CloneNotSupportedException e)
        {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns an array containing all of the elements in this {@link LongList} in the correct order.
     *
     * @return an array containing all of the elements in this
     *         {@link LongList} in the correct order
     */
    public Object[] toArray()
    {
        Object result[] = new Object[elementCount];
        System.arraycopy(elementData, 0, result, 0, elementCount);
        return result;
    }

    /**
     * Returns an array containing all of the elements in this {@link LongList} in
     * the correct order; the runtime type of the returned array is that of
     * the specified array.  If the {@link LongList} fits in the specified array, it
     * is returned therein.  Otherwise, a new array is allocated with the
     * runtime type of the specified array and the size of this {@link LongList}.
     *
     * <p>If the {@link LongList} fits in the specified array with room to spare
     * (i.e., the array has more elements than the {@link LongList}),
     * the element in the array immediately following the end of the
     * {@link LongList} is set to <tt>null</tt>.  This is useful in determining
     * the length of the {@link LongList} <i>only</i> if the caller knows that the
     * {@link LongList} does not contain any null elements.)
     *
     * @param anArray the specified array
     * @return an array containing the elements of the {@link LongList}
     * @exception ArrayStoreException if the runtime type of the specified array
     *    is not a supertype of the runtime type of every element in
     *    this {@link LongList}
     * @exception NullPointerException if the given array is null
     */
    public Object[] toArray(Object[] anArray)
    {
        if (anArray.length < elementCount)
        	anArray = (Object[])Array.newInstance(anArray.getClass().getComponentType(), elementCount);
        System.arraycopy(elementData, 0, anArray, 0, elementCount);
        // A null after the last element marks the end, which only helps if the list holds no
        // nulls.
        if (anArray.length > elementCount)
            anArray[elementCount] = null;
        return anArray;
    }

    /**
     * Returns the object at the specified index in the {@link LongList}.
     * 
     * @param index an index into the {@link LongList}
     * @return the object at the specified index
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     */
    public Object get(int index)
    {
        // A negative index is left to the array access to reject.
        if (index >= elementCount)
            throw new ArrayIndexOutOfBoundsException(index);
        return elementData[index];
    }

    /**
     * Replaces the element at the specified index in this {@link LongList} with the specified object.
     * Returns the object that is replaced.
     * 
     * @param index an index into the {@link LongList}
     * @param element new object you want to set
     * @return old object
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     */
    public Object set(int index, Object element)
    {
        // Replacing an element is not a structural change, so modCount stays unchanged.
        if (index >= elementCount)
            throw new ArrayIndexOutOfBoundsException(index);

        Object oldValue = elementData[index];
        elementData[index] = element;
        return oldValue;
    }

    /**
     * Appends the specified element to the end of this {@link LongList}.
     *
     * @param o the object to append into this {@link LongList}
     * @exception java.lang.OutOfMemoryError when system can not increase memory anymore
     */
    public boolean add(Object o)
    {
        modCount++;
        ensureCapacityHelper(elementCount + 1);
        elementData[elementCount++] = o;
        return true;
    }

    /**
     * Removes the first component of this {@link LongList} which contains the specified element.
     * If equal object is found & removed, then return is true. Items that are shifted from index one greater otherwise this method
     * does not nothing and return false.
     * 
     * @param o the object to remove from this {@link LongList}
     * @return <code>true</code> if this {@link LongList} contained the specified
     *	       element
     */
    public boolean remove(Object o)
    {
        return removeElement(o);
    }

    /**
     * Inserts the specified element at the specified position in this {@link LongList}. Shift the element
     * currently at that position (if any) and any subsequent elements to the right (adds one to their indices).
     * 
     * @param index index at which the specified element is to be inserted
     * @param element The object needs insert to this {@link LongList}
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     * @see #insertElementAt(Object, int)
     */
    public void add(int index, Object element)
    {
        insertElementAt(element, index);
    }

    /**
     * Removes the element at the specified position in this {@link LongList}.  all items
     * with an index greater than the specified index are shifted downward to have an index one smaller than
     * the value it had previously. Returns the removed element.
     * 
     * @param index index of the element to be removed
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     * @see #removeElementAt(int)
     */
    public Object remove(int index)
    {
        modCount++;
        // A negative index fails at the array access with ArrayIndexOutOfBoundsException.
        if (index >= elementCount)
            throw new ArrayIndexOutOfBoundsException(index);
        Object oldValue = elementData[index];

        int numMoved = elementCount - index - 1;
        if (numMoved > 0)
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
        elementData[--elementCount] = null; // Let gc do its work

        return oldValue;
    }

    /**
     * Removes all of the elements from this {@link LongList}.
     */
    public void clear()
    {
        removeAllElements();
    }

    /**
     * Return true if this {@link LongList} contained all elements of the specified {@link Collection}.
     * 
     * @return <code>true</code> if this {@link LongList} contained all elements of the specified
     *       {@link Collection}.
     */
    public boolean containsAll(Collection c)
    {
        return super.containsAll(c);
    }

    /**
     * Appends all of the elements in the specified Collection to the end of this {@link LongList}, in the order that they are
     * returned by the specified {@link Collection}'s toArray method.
     * 
     * @param c collection that contains elements that you want to add into this {@link LongList}
     * @return <code>true</code> if this {@link LongList} changed as a result of the call
     * @exception java.lang.OutOfMemoryError when system can not increase memory anymore
     */
    public boolean addAll(Collection c)
    {
        modCount++;
        // The source is copied to an array before the list grows, so adding this list to itself
        // appends its original contents.
        Object[] a = c.toArray();
        int numNew = a.length;
        ensureCapacityHelper(elementCount + numNew);
        System.arraycopy(a, 0, elementData, elementCount, numNew);
        elementCount += numNew;
        // An empty collection leaves the list unchanged and returns false.
        return numNew != 0;
    }

    /**
     * Removes from this {@link LongList} all of its components that are contained in the specified {@link Collection}.
     * 
     * @param c collection that contains elements of <b>this</b> {@link LongList} that you want to remove from this {@link LongList}
     * @return <code>true</code> this {@link LongList} changed as a result of the call
     */
    public boolean removeAll(Collection c)
    {
        return super.removeAll(c);
    }

    /**
     * Retains only the elements in this {@link LongList} that are contained in the specified {@link Collection}.
     * 
     * @param c collection that contains elements of <b>this</b> {@link LongList} that you want to retain
     * @return <code>true</code> this {@link LongList} changed as a result of the call
     */
    public boolean retainAll(Collection c)
    {
        return super.retainAll(c);
    }

    /**
     * Inserts all of the elements in in the specified Collection into this {@link LongList}, starting at the specified position.
     * Shifts the element currently at that position (if any) and any subsequent elements to the right (increases their
     * indices).
     * 
     * @param index index at which to insert first element from the specified collection
     * @param c elements to be inserted into this {@link LongList}
     * @return <code>true</code> if this {@link LongList} changed as a result of the call
     * @exception ArrayIndexOutOfBoundsException if the index was invalid.
     * @exception java.lang.OutOfMemoryError when system can not increase memory anymore
     */
    public boolean addAll(int index, Collection c)
    {
        modCount++;
        if (index < 0 || index > elementCount)
            throw new ArrayIndexOutOfBoundsException(index);
        Object[] a = c.toArray();
        int numNew = a.length;
        ensureCapacityHelper(elementCount + numNew);
        int numMoved = elementCount - index;    // Number of elements being moved
        // The tail moves first to open the gap. Example: size 5, index 2, 3 new elements move
        // slots 2 to 4 to slots 5 to 7.
        if (numMoved > 0)
            System.arraycopy(elementData, index, elementData, index + numNew, numMoved);
        // Insert new elements
        System.arraycopy(a, 0, elementData, index, numNew);
        elementCount += numNew;
        return numNew != 0;
    }

    public boolean equals(Object obj)
    {
        // Uses AbstractList's element-by-element comparison, so this list equals any List with the
        // same elements in the same order.
        return super.equals(obj);
    }

    public int hashCode()
    {
        // Must stay consistent with equals, so it also uses AbstractList's element-based hash.
        return super.hashCode();
    }

    public String toString()
    {
        return super.toString();
    }

    /**
     * Called by AbstractList when a subList view is cleared. Example: size 10, removeRange(2, 5)
     * moves slots 5 to 9 down to 2 to 6, nulls 7 to 9, and leaves size 7.
     */
    protected void removeRange(int fromIndex, int toIndex)
    {
        modCount++;
        int numMoved = elementCount - toIndex;
        System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);

        // Let gc do its work
        int newElementCount = elementCount - (toIndex - fromIndex);
        while (elementCount != newElementCount)
            elementData[--elementCount] = null;
    }

    /**
     * Save the state of the {@link LongList} instance to a stream using default serialization.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        // Default serialization writes the whole array, including null slots beyond the element
        // count.
        s.defaultWriteObject();
    }

    /** Same as get. */
    public Object lq(int index)
    {
        return get(index);
    }

    /** Same as set, with the arguments in element, index order. */
    public Object r(Object element, int index)
    {
        return set(index, element);
    }

    /** Same as add. */
    public boolean at(Object o)
    {
        return add(o);
    }

    /** Same as get. */
    public Object getRow(int index)
    {
        return get(index);
    }
}
