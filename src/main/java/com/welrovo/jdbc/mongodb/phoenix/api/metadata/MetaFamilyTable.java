/*
 * Builds the node tree of one table from a MetaObject, with an optional ContextFamily. First, each
 * column of the context family that resolves to a field becomes a child node; then each field of
 * the object does, and complex fields whose hint is not FLATTEN, RAWDATA or JSONIFY are deferred
 * to later passes. A single running index numbers the children across all passes; a deferred entry
 * gives back its slot and takes a new one when it is placed. Complex fields queued in
 * pendingComplexes during schema-tool upgrades are registered last, and the table then records
 * itself in context.nodesByObject.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

public class MetaFamilyTable extends FieldNode{

	@Override
	protected TableType getNodeType() {
		return TableType.TABLE;
	}

	/**
	 * Equality of PendingField goes by meta path, so the same complex field queued twice is kept
	 * once, in first-queued order.
	 */
	final  Set<PendingField>      pendingComplexes = new LinkedHashSet<PendingField>();
	/** Base path of the context family the table comes from, or null. */
	final MetaPath contextRoot;
	/** The complex field an unwound table iterates, or null. */
	ComplexField unwoundField;
	/** Fields already resolved by path while the flat fields are placed. */
	final Map<MetaPath, MetaField> fieldCache = new HashMap<MetaPath, MetaField>();

	MetaFamilyTable(FieldNode parentNode,MetaObject _metaObject,ContextFamily contextFamily)
	{
		super(parentNode.context,parentNode,-2,false,_metaObject,FieldRole.DONT_EVEN_TRY,null);
		children = new LinkedList<FieldNode>();

		contextRoot = contextFamily == null ? null : contextFamily.metaPath;
		contextName = contextFamily == null ? null : contextFamily.getMappedName();
		destiny = MetaPathKind.TABLE;
		unwoundField = null;

		List<ColumnSpec> pendingVariants = new ArrayList<ColumnSpec>();
		List<ComplexField> complexFields = new ArrayList<ComplexField>();
		int         currentFieldIndex = -1;
		MetaField pendingField,existingField;

		boolean    hasUnwound = false,hasNormalized = false;
		boolean complexFlag;
		ComplexField complexField;
		FieldRole role;

		// With the schema tool in use, existing fields that are not marked for upgrade are not
		// placed directly (see the field loop below).
		boolean upgradeFlag = context.context.usesSchemaTool();

		AsyncLogger logBuilder = context.logBuilder;

		// The message is only built when FINEST is loggable.
		if( logBuilder.isFinestLoggable() )
		{
			logBuilder.startLogMessage();
			logBuilder.addLogPair("object", _metaObject.name);

			if (contextFamily != null)
			{
				logBuilder.addSection("cxt");
				logBuilder.addText(contextFamily.toString());
				logBuilder.endSection();
			}

			logBuilder.log(Level.FINEST,"MetaFamilyTable");
		}

		parentNode.attachFamily(this);

		if (contextFamily != null)
		{

			MetaPath basePath = contextFamily.metaPath;

			// An unpath turns the table into an unwound one and becomes the base path for
			// primary-key roles; the cast throws ClassCastException if the path resolves to a
			// simple field.
			if( contextFamily.unpath != null )
			{
				destiny = MetaPathKind.UNWOUND;
				unwoundField = (ComplexField)(contextFamily.unpath.resolve(_metaObject,false));
				basePath = contextFamily.unpath;
			}

			for( ColumnSpec column : contextFamily )
			{
				// A column whose path does not resolve in the object is skipped and takes no
				// index.
				existingField = column.metaPath.resolve(_metaObject,false);

				if (existingField == null)
					continue;

				if( column.isJsonified() && column.getLength() == 16777204 && !(existingField instanceof ComplexField) )
				{
					// The column claims JSON data but the field is simple: clear the flag and take the field's path
					column.clearFlags(32768);
					column.metaPath = existingField.metaPath;
				}

				currentFieldIndex++;

				// If the paths match, the object's own field is reused and marked not new;
				// otherwise a copy gets the column's path, and the object's field keeps its own.
				if( existingField.metaPath.equals(column.metaPath) )
					existingField.setNew(false);
				else
				{
					existingField = existingField.copyOf(context.finalNames,false,0);
					existingField.metaPath = column.metaPath;
				}

				if( column.isSystemColumn() )
					new MetaFamilySimple(this,existingField,currentFieldIndex,FieldRole.INHERITED,column.isHierarchical() ? MetaPathKind.HIERARCHY : MetaPathKind.POSITION,column);
				else
				{
					role = FieldRole.FIELD;

					// A key column is PRIMARY when there is no base path or its path starts with
					// the base path, and INHERITED otherwise; e.g. with base path a.b, a column at
					// a.b.id is PRIMARY.
					if( column.primaryOrdinal() >= 0 )
						role = basePath == null || column.metaPath.startsWith(basePath) ? FieldRole.PRIMARY : FieldRole.INHERITED;

					if( column.isJsonified() || column.isRawData() )
						new MetaFamilyComplex(this, (ComplexField)existingField, currentFieldIndex, role, 0, column);
					else
					{
						complexField = null;
						complexFlag = true;

						if( existingField instanceof ComplexField )
						{
							complexField = (ComplexField)(existingField);
							// NORMALIZE, UNWIND and any hint not listed defer the column; FLATTEN,
							// RAWDATA and JSONIFY place it now.
							switch (complexField.getNormalizationHint(context.schemaFormat,context.arrayNormalizationThreshold,role.asBoolean()))
							{
								case NORMALIZE:
								case UNWIND:
								default:
									complexFlag = false;
									break;
								case FLATTEN:
								case RAWDATA:
								case JSONIFY:
									complexFlag = true;
									break;
							}
						}

						if( complexFlag )
						{
							if( complexField != null )
							{
								if( (pendingField = complexField.getFieldFromVariant(DataType.VARIANT_FIELD)) == null )
								{
									// No variant field: drop the JSON flag and keep the complex field
									column.removeFlags(32768);
									new MetaFamilyComplex(this, complexField, currentFieldIndex, role, 0, column);
								}
								else
									new MetaFamilySimple(this,pendingField,currentFieldIndex,role, MetaPathKind.FIELD,column);
							}
							else
								new MetaFamilySimple(this,existingField,currentFieldIndex, role, MetaPathKind.FIELD,column);
						}
						else
						{
							// this will be handled after the column scan
							currentFieldIndex--;
							// The index was given back above, so deferred columns are numbered
							// after all others: for columns A (deferred) and B (placed), B gets 0
							// and A later gets 1.
							pendingVariants.add(column);
						}
					}
				}
			}

			// Deferred columns are not checked against their hint again; each becomes a simple
			// node on its variant field if it has one, otherwise a complex node.
			for (ColumnSpec column : pendingVariants )
			{

				currentFieldIndex++;

				existingField = column.metaPath.resolve(_metaObject,false);
				role = FieldRole.FIELD;
				if (column.primaryOrdinal() >= 0)
				{
					role = basePath == null || column.metaPath.startsWith(basePath) ? FieldRole.PRIMARY : FieldRole.INHERITED;
				}

				if( (pendingField = ((ComplexField)(existingField)).getFieldFromVariant(DataType.VARIANT_FIELD)) == null )
				{
					// No variant field: drop the JSON flag and keep the complex field
					column.removeFlags(32768);
					new MetaFamilyComplex(this,(ComplexField)(existingField), currentFieldIndex, role, 0, column);
				}
				else
					new MetaFamilySimple(this, pendingField, currentFieldIndex, role, MetaPathKind.FIELD, column);
			}
		}

		/*
			Add the fields of the object. Fields that are normalized or unwound are
			queued and added after all other fields.
		 */

		for( MetaField field : _metaObject.getFields() )
		{
			// Reset for each field so that a simple field is always placed at once.
			complexFlag = true;

			// Such a field takes no index; only its complex descendants with new children are
			// queued, starting at level 1. A hidden field, by contrast, still advances the index,
			// which leaves a gap.
			if( upgradeFlag && !field.isNew() && !field.isUpgrade() )
			{
				queueChangedComplex(field,1);
				continue;
			}
			else
			{
				currentFieldIndex++;

				if( context.hideField(field) )
					continue;
			}

			role = resolveKind(field);

			complexField = null;

			if( field instanceof ComplexField )
			{
				complexField = (ComplexField)field;
				switch (complexField.getNormalizationHint(context.schemaFormat,context.arrayNormalizationThreshold,role.asBoolean()))
				{
					case FLATTEN:
					case RAWDATA:
					case JSONIFY:
						complexFlag = true;
						break;
					case NORMALIZE:
					case UNWIND:
					default:
						complexFlag = false;
						break;
				}
			}

			if( complexFlag )
				if( complexField != null )
					new MetaFamilyComplex(this, complexField, currentFieldIndex, role, 0, null);
				else
					new MetaFamilySimple(this, field, currentFieldIndex, role, MetaPathKind.FIELD, null);
			else
			{
				// Complex fields are deferred until after the pending children created below.
				currentFieldIndex--;

				complexFields.add((ComplexField) field);
			}
		}

		currentFieldIndex = createPendingChildren(currentFieldIndex);

		// The cache holds lookups for the flat fields only, so it is emptied before the deferred
		// complex fields are placed.
		fieldCache.clear();

		for (ComplexField f : complexFields )
		{
			currentFieldIndex++;
			role = resolveKind(f);

			// A table allows at most one UNWIND field, and never UNWIND together with NORMALIZE;
			// several NORMALIZE fields are allowed. For [x NORMALIZE, y UNWIND], y throws error
			// 9923 with "UNWOUND" and "NORMALIZED".
			switch( f.getNormalizationHint(context.schemaFormat,context.arrayNormalizationThreshold,role.asBoolean()) )
			{
				case UNWIND:
					if (hasUnwound)
						throw ErrorFactory2.newException(null,null,9923,new Object[]{f.getErrorMessageName(), f.complexType, "UNWOUND",((FieldContainer)(f.parentField == null ? f.owner : f.parentField)).getErrorMessageName(),"UNWOUND"});
					else if (hasNormalized)
						throw ErrorFactory2.newException(null,null,9923,new Object[]{f.getErrorMessageName(),f.complexType,"UNWOUND",((FieldContainer)(f.parentField == null ? f.owner : f.parentField)).getErrorMessageName(),"NORMALIZED"});
					hasUnwound = true;
					break;
				case NORMALIZE:
					if (hasUnwound)
						throw ErrorFactory2.newException(null,null,9923,new Object[]{f.getErrorMessageName(),f.complexType,"NORMALIZED",((FieldContainer)(f.parentField == null ? f.owner : f.parentField)).getErrorMessageName(),"UNWOUND"});
					hasNormalized = true;
					break;
				default:
					break;
			}

			// Every deferred complex field gets a node, whatever its hint.
			new MetaFamilyComplex(this, f, currentFieldIndex, role, 0, null);
		}

		currentFieldIndex = createPendingChildren(currentFieldIndex);

		// Each queued field is registered with its queued depth as the level.
		for (PendingField pf : pendingComplexes)
			currentFieldIndex = registerComplexPath((ComplexField)pf.node,currentFieldIndex,pf.position);

		context.nodesByObject.put(source,this);
	}

	/**
	 * Recurses up the parentField chain first, so unregistered ancestors get nodes and lower
	 * indexes before the field itself. For c under b under a, none registered, starting at 10: a
	 * gets 11, b 12, c 13. The walk stops at null or at a field already in nodesByObject.
	 */
	private int registerComplexPath(ComplexField field,int currentFieldIndex,int level)
	{

		/*
				Registers the path from the root to the given complex field, creating a node
				for every complex field on the path that has none yet.
		 */

		if( field == null || context.nodesByObject.containsKey(field) )
			return currentFieldIndex;

		currentFieldIndex = registerComplexPath(field.parentField,currentFieldIndex,level - 1);

		if( !context.nodesByObject.containsKey(field) )
		{
			// A root-level complex field hangs under this table, and any other under the node
			// found in nodesByObject for its parent.
			FieldNode parentNode = field.parentField == null ? MetaFamilyTable.this : context.nodesByObject.get(field.parentField);

			// The pre-increment gives the new node the next index, so the value returned is the
			// last one used.
			new MetaFamilyComplex(parentNode, field, ++currentFieldIndex, FieldRole.DONT_EVEN_TRY, level, null);
		}

		return currentFieldIndex;
	}

	/**
	 * Returns whether the field was queued. It returns false when there is no schema handler or
	 * the field is simple.
	 */
	private boolean queueChangedComplex(MetaField field,int level)
	{
		if( context.metaSource.schemaHandler == null )
			return false;

		if( !field.isComplex() )
			return false;

		/*
			Queues a complex field when it, or a complex field below it, has new children.
		 */

		ComplexField complexField = (ComplexField)field;

		NormalizationHint hint = complexField.getNormalizationHint(context.schemaFormat,context.arrayNormalizationThreshold,false);

		// A direct new child counts only when this field's own hint, taken with false as the role
		// flag, is neither NORMALIZE nor UNWIND.
		boolean upgradeFlag = hint != NormalizationHint.NORMALIZE &&
				hint != NormalizationHint.UNWIND;

		boolean childUpgrade = false;

		for( MetaField child : complexField.children() )
		{
			if( !childUpgrade && child.isNew() && upgradeFlag )
				childUpgrade = true;

			if( !child.isComplex() )
				continue;

			// The recursion runs for every complex child even after childUpgrade is set, so each
			// changed descendant is queued. A queued descendant also queues this field, and
			// children enter the set before their parents.
			childUpgrade |= queueChangedComplex(child,level + 1);
		}

		if( childUpgrade )
		{
			pendingComplexes.add(new PendingField(level,complexField));
			return true;
		}
		else
			return false;
	}
}
