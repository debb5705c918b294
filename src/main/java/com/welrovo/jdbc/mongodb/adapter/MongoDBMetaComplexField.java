/*
 * Metadata node for a document or array field. It adds a lazily built wire key and a cached
 * qualified name to the shared complex-field behavior. A server schema column supplies its name
 * and any primary-key ordinal. Copies keep the key but rebuild the name, and list fields report
 * normalization from a hint lookup.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.ConversionException;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NormalizationHint;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ComplexKind;
import com.welrovo.jdbc.mongodb.schemainfo.SchemaColumn;
import com.welrovo.jdbc.mongodb.wireprotocol.WireKey;

import java.util.Map;

public class MongoDBMetaComplexField extends ComplexField implements MongoDBField {

	MongoDBMetaComplexField(FieldContainer parent, ComplexKind kind, int ordinal) throws ConversionException {
		super(parent, kind, ordinal);
	}

	/**
	 * The copy shares the key bytes and key object. The qualified-name cache is cleared so that it
	 * is rebuilt from the copy itself.
	 */
	private MongoDBMetaComplexField(MongoDBMetaComplexField f) {
		super(f);
		keyBytes = f.keyBytes;
		key = f.key;
		cachedQualifiedName = null;
	}

	private byte[] keyBytes = null;
	private WireKey key = null;

	@Override
	public WireKey getKey() {
		// The key is encoded from the name in StringUtils.CHARSET on the first call and then
		// reused. A later name change does not rebuild it.
		if (key == null) {
			keyBytes = name.getBytes(StringUtils.CHARSET);
			key = new WireKey(keyBytes, 0, keyBytes.length);
		}
		return (key);
	}

	/**
	 * Returns the next free primary-key ordinal. A column named _id, or one flagged as a key,
	 * takes the current count and becomes non-nullable. Example: count 0 with an _id column sets
	 * ordinal 0 and returns 1, while a plain column returns 0 unchanged.
	 */
	int initializeFromServerDefinition(SchemaColumn column, int primaryKeyCount) {

		boolean pkMatch = ((column.getSimpleName().equals("_id")) || (column.isPrimaryKeyCol()));

		this.setName(column.getSimpleName());

		if (pkMatch) {
			this.setPrimaryKeyOrdinal(primaryKeyCount++);
			this.setNullable(false);
		}

		return primaryKeyCount;
	}

	private String cachedQualifiedName = null;

	@Override
	public String getQualifiedName() {
		if (cachedQualifiedName == null) {
			cachedQualifiedName = MongoDBMetaField.buildQualifiedName(this).toString();
		}

		return (cachedQualifiedName);
	}

	@Override
	public boolean isParentArray() {
		return (false);
	}

	@Override
	public boolean isParentDocument() {
		return (false);
	}

	@Override
	public MongoDBMetaComplexField getParentField() {
		return ((MongoDBMetaComplexField) this.parentField);
	}

	@Override
	protected MongoDBMetaComplexField copyOf(Map<MetaElement, String> report, boolean trimTextLengths, MetaPath subset) {
		MongoDBMetaComplexField newComplex = new MongoDBMetaComplexField(this);

		newComplex = (MongoDBMetaComplexField) copyOfImpl(newComplex, report, trimTextLengths, subset);

		return (newComplex);
	}

	@Override
	public boolean isNormalizedArray() {
		if (getComplexType() == ComplexKind.LIST) {
			// Only list fields can report normalization, and only when the hint lookup with these
			// arguments yields NORMALIZE.
			NormalizationHint hint = getNormalizationHint(2, 12, false);

			return (hint == NormalizationHint.NORMALIZE);
		} else
			return (false);
	}
}
