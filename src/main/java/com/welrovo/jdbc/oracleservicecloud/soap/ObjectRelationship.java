/*
 * Mutable holder for one relationship between service classes: its name, the cardinality at each
 * end, relationship and key kinds, direction, target class and the attribute names on each side.
 * Scalars are set through setters; the two name lists start empty, are never replaced, and are
 * filled by adding to the lists the getters return.
 */
package com.welrovo.jdbc.oracleservicecloud.soap;

import java.util.ArrayList;
import java.util.List;

/** A relationship of a service class to another, through source and target attribute names. */
public class ObjectRelationship {
	private String name;
	private Cardinality cardinality;
	private Cardinality targetCardinality;
	/**
	 * Read back with getRelationshipType; it is set with setType.
	 */
	private RelationshipType type;
	private RelationshipType keyType;
	private RelationshipDirection direction;
	private ClassFilter targetClass;
	/**
	 * Source and target attribute names are kept in separate lists, each in the order its names
	 * are added.
	 */
	private final List<String> sourceNames = new ArrayList<>();
	private final List<String> targetNames = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public void setCardinality(Cardinality cardinality) {
		this.cardinality = cardinality;
	}

	public Cardinality getTargetCardinality() {
		return targetCardinality;
	}

	public void setTargetCardinality(Cardinality targetCardinality) {
		this.targetCardinality = targetCardinality;
	}

	public RelationshipType getRelationshipType() {
		return type;
	}

	public void setType(RelationshipType type) {
		this.type = type;
	}

	public RelationshipType getKeyType() {
		return keyType;
	}

	public void setKeyType(RelationshipType keyType) {
		this.keyType = keyType;
	}

	public RelationshipDirection getDirection() {
		return direction;
	}

	public void setDirection(RelationshipDirection direction) {
		this.direction = direction;
	}

	public ClassFilter getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(ClassFilter targetClass) {
		this.targetClass = targetClass;
	}

	public List<String> getSourceNames() {
		return sourceNames;
	}

	public List<String> getTargetNames() {
		return targetNames;
	}
}
