/*
 * Mutable holder for one field described by the service's SOAP metadata: its name, type usages,
 * limits, flags, linked class and field references, and named relationships. The fields are
 * package-private and are written directly by other classes in this package. The constructor only
 * creates the three collections, so callers can add to them without null checks. toString returns
 * the name, so it yields null until name is assigned.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.soap.ClassReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldReference;
import com.welrovo.jdbc.oracleservicecloud.soap.FieldUsage;

import java.util.HashMap;
import java.util.LinkedList;

public class OracleServiceCloudFieldInfo {
  
    boolean required;
    /**
     * Starts at 1023, the value with the low ten bits set.
     */
    int filterFlags = 1023;
    
	String name;
	LinkedList<ClassReference> classRefs;
	LinkedList<FieldReference> links;

	/**
	 * Keyed by name; as with any HashMap, putting a duplicate key replaces the earlier
	 * relationship.
	 */
	HashMap<String,OracleServiceCloudRelationshipInfo> relationships;
	FieldUsage dataType;
	FieldUsage inputType;
	FieldUsage outputType;
	FieldUsage baseType;

	String label;
	/**
	 * Boxed Long, so a limit that was never set stays null rather than 0.
	 */
	Long minValue;
	Long maxValue;
	Long maxCount;

	boolean searchable;
	boolean sortable;
	boolean filterable;
	boolean deprecated;
	int precision;
	String defaultValue;

	boolean creatable;
	boolean updatable;
	String pattern;

	/**
	 * Starts at -1, a value no zero-based position can equal.
	 */
	int ordinal = -1;
	
	@Override
	public String toString() {
		return this.name;
	}

	OracleServiceCloudFieldInfo() {
		relationships = new HashMap<String,OracleServiceCloudRelationshipInfo>();
		classRefs = new LinkedList<ClassReference>();
		links = new LinkedList<FieldReference>();
	}
}
