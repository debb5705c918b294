package com.welrovo.jdbc.mongodb.base;

/**
 * This abstract class is the superclass of the rowset implementations.
 */

public abstract class ResultRows extends BaseData {
	/**
	 * Return all of the value data.
	 * 
	 * @return A new array of Object references.
	 */
	public abstract Object[] getValues();

	/**
	 * Gets the count of columns in this rowset.
	 * 
	 * @return Column count.
	 */
	public abstract int getColumnCount();

	/**
	 * Gets the count of the rows in this rowset.
	 * 
	 * @return Row count.
	 */
	public abstract int getRowCount();

	/**
	 * Free any dynamic resources used while this object was alive.
	 */
	public abstract void free();
}
