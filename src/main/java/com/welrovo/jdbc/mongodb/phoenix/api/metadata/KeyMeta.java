/*
 * Links a source table to a target table by pairing, index by index, the source's primary key
 * columns with target columns. It is built either from a ParentRelationship or from an explicit
 * column array. In the first case the target columns come from the relationship's key parts, and
 * the allowed directions come from two navigability flags. In the second case the link only allows
 * downward navigation. The name is made by joining table and column names around a direction
 * marker, and the foreign-key accessors at the end map "primary" to source and "foreign" to
 * target.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

public class KeyMeta extends MetaElement
{
	static String footprint = "$Revision$";

	/**
	 * Only allowsDown and allowsUp read the direction. BOTH passes both checks, DOWN fails
	 * allowsUp, and UP fails allowsDown.
	 */
	private static final int DIRECTION_BOTH = 1;

	private static final int DIRECTION_DOWN = 2;

	private static final int DIRECTION_UP = 3;

	private int direction;

	final MetaMap database;
	
	private TableMeta source;

	private ColumnMetadata[] sourceKeys;

	private TableMeta target;

	private ColumnMetadata[] targetKeys;

	final ParentRelationship parentRef;

	final ChildRelation linkType;

	public KeyMeta(MetaMap database, TableMeta target, TableMeta source, ChildRelation linkType, ParentRelationship parentRef)
	{
		this.database = database;
		this.linkType = linkType;
		this.parentRef = parentRef;

		this.source = source;
		this.target = target;

		// Each key part of the relationship is a child field, and it is mapped to the target table
		// column built for it, so targetKeys has one entry per key part.
		int keyPartCount = parentRef.getKeyPartCount();
		targetKeys = new ColumnMetadata[keyPartCount];
		
		for( int i = 0; i < keyPartCount; i++ )
		{
			targetKeys[i] = this.target.getColumnByMeta(parentRef.getKeyPart(i));
		}
		
		sourceKeys = this.source.getPrimaryKeyColumns();

		// If both sides can navigate, the result is BOTH. If only the relationship can navigate,
		// it is UP. Any other case is DOWN, including the case where only the link type can
		// navigate.
		String operator = "_B_";
		if( parentRef.canNavigate() && linkType.canNavigate() )
		{
			direction = DIRECTION_BOTH;
		}
		else if( parentRef.canNavigate() )
		{
			operator = "_U_";
			direction = DIRECTION_UP;
		}
		else
		{
			direction = DIRECTION_DOWN;
			operator = "_D_";
		}

		// Example: source Orders with key column id, target Items with key column orderId, and
		// both flags true gives "Ordersid_B_ItemsorderId".
		StringBuilder sb = new StringBuilder(256);

		sb.append(this.source.name);
		for( int i = 0; i < sourceKeys.length; i++ )
		{
			sb.append(sourceKeys[i].name);
		}
		sb.append(operator);
		sb.append(this.target.name);
		for( int i = 0; i < targetKeys.length; i++ )
		{
			sb.append(targetKeys[i].name);
		}

		name = sb.toString();
	}

	/**
	 * Builds a downward-only link from given target columns. The parentRef is left null, so
	 * getParentRef returns null for keys built this way.
	 */
	public KeyMeta(MetaMap database, ChildRelation linkType, TableMeta source, TableMeta target, ColumnMetadata[] targetColumns)
	{
		this.database = database;
		this.linkType = linkType;
		this.parentRef = null;

		this.source = source;
		this.target = target;
		targetKeys = targetColumns;
		sourceKeys = this.source.getPrimaryKeyColumns();

		direction = DIRECTION_DOWN;

		StringBuilder sb = new StringBuilder(256);

		sb.append(this.source.name);
		for( int i = 0; i < sourceKeys.length; i++ )
		{
			sb.append(sourceKeys[i].name);
		}

		sb.append("_to_");

		sb.append(target.name);
		for( int i = 0; i < targetKeys.length; i++ )
		{
			sb.append(targetKeys[i].name);
		}

		name = sb.toString();
	}

	public int getSourceKeyCount()
	{
		return sourceKeys.length;
	}

	public TableMeta getSource()
	{
		return source;
	}

	public ColumnMetadata getSourceKey(int index)
	{
		return sourceKeys[index];
	}

	public ColumnMetadata getFirstSourceKey()
	{
		return sourceKeys[0];
	}

	public TableMeta getTarget()
	{
		return target;
	}

	public ColumnMetadata getFirstTargetKey()
	{
		return targetKeys[0];
	}

	public ColumnMetadata getTargetKey(int idx)
	{
		return targetKeys[idx];
	}

	/**
	 * The answer comes straight from the link type's cascade-delete flag.
	 */
	public boolean isMultiValued()
	{
		return linkType.isCascadeDelete();
	}

	public ChildRelation getLinkType()
	{
		return linkType;
	}

	public ParentRelationship getParentRef()
	{
		return parentRef;
	}

	public boolean allowsDown()
	{
		return direction != DIRECTION_UP;
	}

	public boolean allowsUp()
	{
		return direction != DIRECTION_DOWN;
	}

	public MetaSchema getTargetContainer()
	{
		return target.catalog;
	}

	public MetaSchema getSourceContainer()
	{
		return source.catalog;
	}

	/**
	 * Compares by reference, not by equals. It returns the first index where both columns sit at
	 * the same position, or -1 if there is none. Both arrays must be at least as long as
	 * sourceKeys.
	 */
	public int indexOfKeyPair(ColumnMetadata sourceKey, ColumnMetadata targetKey)
	{
		int length = sourceKeys.length;

		for( int i = 0; i < length; i++ )
		{
			if( sourceKey == sourceKeys[i] )
			{
				if( targetKey == targetKeys[i] )
					return i;
			}
		}

		return -1;
	}

	/*
	 * The key as a foreign key: the primary side is the source table, the foreign side the
	 * target table that refers to it.
	 */

	public int getColumnCount()
	{
		// The count comes from the source key array, so each index from 0 to count-1 is valid for
		// both getPrimaryColumn and getForeignColumn.
		return getSourceKeyCount();
	}

	public MetaSchema getPrimarySchema()
	{
		return getSourceContainer();
	}

	public TableMeta getPrimaryTable()
	{
		return getSource();
	}

	public ColumnMetadata getPrimaryColumn(int index)
	{
		return getSourceKey(index);
	}

	public MetaSchema getForeignSchema()
	{
		return getTargetContainer();
	}

	public TableMeta getForeignTable()
	{
		return getTarget();
	}

	public ColumnMetadata getForeignColumn(int index)
	{
		return getTargetKey(index);
	}
}
