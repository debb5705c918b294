package com.welrovo.jdbc.mongodb.phoenix.api.type;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;

/**
 * The <code>TypeAccessor</code> interface describes a mechanism for accessing
 * object values
 * 
 * @param <T>
 *            native type (and class) for object values
 * @param <F>
 *            formatting values (typically as Object)
 * @param <C>
 *            context evaluation (mutable)
 * 
 */
public interface TypeAccessor<T, F, C> {

	/**
	 * Converts an incoming value to the native type T; format and context are passed on unchanged,
	 * so each implementation decides how to apply them.
	 */
	public T toJava(Object value, F format, C context) throws ConversionException;

	public String toString(T value, F format, C context) throws ConversionException;

	/**
	 * Produces the form handed to the backend, as distinct from the display string returned by
	 * toString.
	 */
	public Object toNative(T value, F format, C context) throws ConversionException;
	
	// converts a value for use in a query
	public Object toQuery(T value,  F format, C context) throws ConversionException;
}
