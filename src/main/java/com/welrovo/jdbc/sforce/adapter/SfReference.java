/*
 * Reads one parent-relationship reference within a row, using the row handling it inherits from
 * SfRow. It never has child readers, so getReaderCount reports zero and getReader throws for every
 * index. The describe methods wrap the inherited row or header text in a "(REFERENCE:" block named
 * after the parent object.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.ReferenceReader;
import com.welrovo.jdbc.sforce.phoenix.api.io.ResultReader;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ParentRelationship;
import com.welrovo.jdbc.sforce.phoenix.api.query.ReferenceNode;
import com.welrovo.jdbc.sforce.phoenix.api.type.Expression;

/**
 * Implement the ReferenceReader interface for reading results passed back from the 
 * database server. 
 */
public class SfReference extends SfRow implements ReferenceReader {

	static String footprint = "$Revision$";

	private final ParentRelationship parentRelationship;
	final boolean isEmpty;

	SfReference(SfSession session, ReferenceNode node) {
		super(session, node);

		this.parentRelationship = node.getMetaReference().getParentRelationship();
		// True only when the node has no fields and no references; 0 fields and 0 references gives
		// true.
		this.isEmpty = getFieldCount() == 0 && getReferenceCount() == 0;
	}

	@Override
	public ResultReader getReader(int i) throws SfException {
		// No index is valid, since getReaderCount always returns 0.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getReaderCount() {
		return 0;
	}

	@Override
	public ParentRelationship getMetaNativeParentRelationship() {
		return parentRelationship;
	}

	/**
	 * Writes the same wrapper as describeReference, but fills it from describeRowHeader instead of
	 * describeRow.
	 */
	void describeReferenceHeader(StringBuilder buffer) {
		buffer.append("(REFERENCE:");
		buffer.append(parentRelationship.getParentObject().getName());
		describeRowHeader(buffer);
		buffer.append(")");
	}

	void describeReference(StringBuilder buffer) {
		buffer.append("(REFERENCE:");
		buffer.append(parentRelationship.getParentObject().getName());
		describeRow(buffer);
		buffer.append(")");
	}

	@Override
	public Object getDataForAggregatedColumn(int index, Expression expr) throws SfException {
		// References give no aggregated values, so every caller gets null.
		return null;
	}
}
