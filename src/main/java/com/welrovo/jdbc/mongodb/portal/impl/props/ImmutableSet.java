package com.welrovo.jdbc.mongodb.portal.impl.props;

import java.util.Set;

/**
 * Minimalistic Immutable Set implementation (thin wrapper around Java Set). It is not worth implementing all Set
 * functions, because the methods that modifies the elements of the list are already throwing run-time exceptions.
 * ImmutableCollection delivers those methods too, so they have already been implemented.
 */
public class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
	/**
	 * Constructor that initializes the Set as immutable.
	 * @param set Set that is shielded against change.
	 */
	public ImmutableSet( Set<E> set) {
		// equals and hashCode are inherited from Object, so two wrappers over equal sets compare
		// by identity.
		super( set);
	}
}
