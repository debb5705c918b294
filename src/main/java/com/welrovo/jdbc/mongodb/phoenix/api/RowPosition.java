/*
 * Describes a row's position: its count, index, last index, first flag and parallelism.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

public interface RowPosition {
    
	public int getCount(); 
	public int getIndex(); 
	public int getLastIndex(); 
	public boolean first(); 
	public default int getParallelism() { return(-1); }

}
