/*
 * Read-only Collection view over a delegate: every query method forwards to the delegate, while
 * each mutator throws UnsupportedOperationException naming the method. The iterator is wrapped as
 * well, so no path through this class changes the backing collection. ImmutableSet extends it to
 * give a read-only Set.
 */
package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ImmutableCollection<E> implements Collection<E> {
	private final Collection<E> delegate;

	
	/**
	 * Constructor.
	 * @param delegate Mutable Collection to back this implementation
	 */
	public ImmutableCollection( final Collection<E> delegate) {
		// Only the reference is kept, not a copy, so changes made through the original collection
		// still show through this view.
		this.delegate = delegate;
	}
	
	public int size() {
		return delegate.size();
	}

	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	public boolean contains( final Object o) {
		return delegate.contains( o);
	}

	/**
	 * The delegate's iterator is wrapped, so its remove() throws UnsupportedOperationException
	 * instead of reaching the backing collection.
	 */
	public Iterator<E> iterator() {
		return Collections.unmodifiableCollection( delegate).iterator();
	}

	public Object[] toArray() {
		return delegate.toArray();
	}

	/**
	 * Follows the Collection contract: if os is large enough it is filled and returned, otherwise
	 * a new array of the same runtime type is returned.
	 */
	public <T> T[] toArray( final T[] os) {
		return delegate.toArray( os);
	}

	/**
	 * All five mutators and clear fail before touching the delegate, so the delegate is never
	 * changed through this class.
	 */
	public boolean add( final E o) {
		throw new UnsupportedOperationException( "ImmutableCollection.add(E e)");
	}

	public boolean remove( final Object o) {
		throw new UnsupportedOperationException( "ImmutableCollection.remove(Object o)");
	}

	public boolean containsAll( final Collection<?> collection) {
		return delegate.containsAll( collection);
	}

	public boolean addAll( final Collection<? extends E> collection) {
		throw new UnsupportedOperationException( "ImmutableCollection.addAll(Collection<? extends E> c)");
	}

	public boolean retainAll( final Collection<?> collection) {
		throw new UnsupportedOperationException( "ImmutableCollection.retainAll(Collection<?> c)");
	}

	public boolean removeAll( final Collection<?> collection) {
		throw new UnsupportedOperationException( "ImmutableCollection.removeAll(Collection<?> c)");
	}

	public void clear() {
		throw new UnsupportedOperationException( "ImmutableCollection.clear()");
	}
}
