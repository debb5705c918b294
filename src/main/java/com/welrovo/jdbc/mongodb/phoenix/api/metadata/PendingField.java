/*
 * Pairs a complex field with its depth level for MetaFamilyTable's pending set; equality and hash
 * use only the field's meta path, so entries differing only in position count as duplicates.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

class PendingField
{
	final int position;
	final MetaField node;

	PendingField(int position,MetaField node)
	{
		this.position = position;
		this.node = node;
	}

	@Override
	public int hashCode()
	{ return node.getMetaPath().hashCode(); }

	@Override
	public boolean equals(Object obj)
	{
		if( !(obj instanceof PendingField) )
			return false;

		PendingField other = (PendingField)obj;
		return node.getMetaPath().equals(other.node.getMetaPath());
	}
}
