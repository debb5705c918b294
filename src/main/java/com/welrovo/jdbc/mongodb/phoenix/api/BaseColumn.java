/*
 * Models a scalar endpoint column that pairs a driver-specific native type with its JDBC-side type
 * template and tracks length, precision and scale. A column is built either from a native type
 * name alone, taking the type's own dimensions, or from explicit dimensions through alterType.
 * Boolean attributes are bits in the inherited _flags word. Flags, formatting and an optional
 * extraction regex round-trip through XML attributes.
 */
package com.welrovo.jdbc.mongodb.phoenix.api;

import com.welrovo.jdbc.mongodb.phoenix.api.metadata.BaseMetaField;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FieldContainer;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPath;
import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collation;

import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class BaseColumn extends BaseMetaField {

	/**
	 * Copy constructor used by copyOf: it carries over the source's native type, formatting,
	 * parent field and extraction state, but takes the factory from the target table.
	 */
	protected BaseColumn(ApiEndpoint sourceTable, BaseColumn column) {
		super(sourceTable, column);
		factory = sourceTable.getFactory();
		this.nativeType = column.nativeType;
		this.formatting = column.formatting;
		this.parentField = column.parentField;
		this.extractEnabled = column.extractEnabled;
		this.extractRegex = column.extractRegex;
	}

	protected final AbstractPhoenixDriver factory;

	protected BaseType nativeType;

	public BaseColumn(FieldContainer containerField, String nativeType) {
		super(containerField, nativeType);

		factory = ((ApiEndpoint) containerField.getObject()).getFactory();
		// The container's object must be an ApiEndpoint. An unknown native type name fails
		// construction with error 9991, carrying the endpoint name, "<init>" and the type name.
		this.nativeType = factory.getTypeFactory().getTypeByExternalNativeName(nativeType);
		if (this.nativeType == null) {
			throw ErrorFactory2.newException(9991, new Object[] { ((ApiEndpoint) containerField.getObject()).getName(),
					"<init>", nativeType });
		}

		hsqlType = this.nativeType.getTypeTemplate();
		length = precision = hsqlType.getJDBCPrecision();
		scale = hsqlType.getJDBCScale();

	}

	public BaseColumn(FieldContainer containerField, String name, String nativeType, long precision, int scale) {
		super(containerField, nativeType);

		factory = ((ApiEndpoint) containerField.getObject()).getFactory();
		setName(name);
		alterType(nativeType, precision, scale);
	}

	@Override
	protected BaseColumn copyOf(Map<MetaElement, String> imports, boolean shallow, int ordinal) {
		// Ordinal 0 keeps this column's own path; any other ordinal builds a new path from the
		// parent field's path, that ordinal and DataType.SIMPLE_ORDINAL.
		MetaPath clonePath = ordinal == 0 ? metaPath
				: new MetaPath(parentField.getMetaPath(), ordinal, DataType.SIMPLE_ORDINAL);
		return copyOf(imports, shallow, clonePath);
	}

	@Override
	protected BaseColumn copyOf(Map<MetaElement, String> imports, boolean shallow, MetaPath clonePath) {
		BaseColumn column = new BaseColumn((ApiEndpoint) owner, this);
		return (BaseColumn) copyOfImpl(column, imports, shallow, clonePath);
	}

	public void alterType(String nativeTypeName, long precision, int scale) {
		nativeType = factory.getTypeFactory().getTypeByExternalNativeName(nativeTypeName);
		// Precision sources 1 and 2 take the caller's dimensions, narrowing the long precision to
		// int; any other source ignores them and uses the type's defaults. Length always mirrors
		// precision.
		switch (nativeType.getPrecisionSource()) {

		case 1:
		case 2:
			this.precision = (int) precision;
			this.scale = scale;
			length = this.precision;
			break;

		default:
			this.precision = nativeType.getJDBCPrecision();
			this.scale = nativeType.getJDBCScale();
			length = this.precision;
			break;
		}
		// A sized copy of the type is made when no template exists yet or the dimensions differ
		// from the type's defaults. For example, a type defaulting to 10,0 that is asked for 12,2
		// is replaced by a 12,2 copy, while a request for 10,0 keeps the looked-up type.
		if (hsqlType == null
				|| (nativeType.getJDBCPrecision() != this.precision || nativeType.getJDBCScale() != this.scale)) {

			nativeType = factory.getTypeFactory().copyType(nativeType.getNativeTypeId(),
					nativeType.getNativeTypeId(), (long) this.precision, this.scale, nativeType.getProfileString());

		}
		hsqlType = nativeType.getTypeTemplate();
	}

	public void alterStringType(int nativeTypeId, Long length, Collation collation) {
		// Only the native type and hsqlType change; the precision, scale and length fields keep
		// their previous values.
		nativeType = factory.getTypeFactory().copyStringType(nativeTypeId, length, collation);
		hsqlType = nativeType.getTypeTemplate();

	}

	@Override
	public boolean isSame(BaseMetaField field) {
		// Fields match only when the base comparison holds, the other field is a BaseColumn and
		// the formatting is equivalent; extraction settings are not compared here.
		if (!super.isSame(field))
			return false;
		if (!(field instanceof BaseColumn))
			return false;
		BaseColumn column = (BaseColumn) field;
		if (!areObjectsEquivalent(formatting, column.formatting))
			return false;

		return true;
	}

	@Override
	public int getNativeTypeId() {
		return (nativeType.getNativeTypeId());
	}

	public BaseType getNativeType() {
		return (nativeType);
	}

	public final AbstractPhoenixDriver getFactory() {
		return factory;
	}

	@Override
	protected void persistNativeAttributes(XMLStreamWriter out) throws XMLStreamException {
		super.persistNativeAttributes(out);
		// Each flag is written only when it is not false, and parsing defaults missing flags to
		// false, so unset flags round-trip without an attribute.
		writeBoolAttrIfChanged(out, "deleteFlag", isDeleteFlag(), false);
		writeBoolAttrIfChanged(out, "timestamp", isLastUpdated(), false);
		writeBoolAttrIfChanged(out, "notKey", isBadKeyCandidate(), false);
		writeStringAttrIfSet(out, "formatting", formatting);
		if (extractRegex != null)
			writeStringAttrIfSet(out, "regex", extractRegex.pattern());
	}

	@Override
	protected void persistDimensions(XMLStreamWriter out, BaseMetaField ref) throws XMLStreamException {
		// Only the dimensions named by the precision source are written, each only when it differs
		// from the reference field; other sources write nothing because alterType takes their
		// dimensions from the type.
		switch (nativeType.getPrecisionSource()) {

		// dimensions given by precision and scale
		case 1:
			writeIntAttrIfChanged(out, "precision", this.precision, ref.getPrecision());
			writeIntAttrIfChanged(out, "scale", this.scale, ref.getScale());
			break;

		// dimensions given by length and scale
		case 2:
			writeIntAttrIfChanged(out, "length", this.length, ref.getLength());
			writeIntAttrIfChanged(out, "scale", this.scale, ref.getScale());
			break;

		default:
			break;
		}
	}

	@Override
	protected void parseNativeAttributes(XMLStreamReader in) throws XMLStreamException {
		super.parseNativeAttributes(in);
		setLastUpdated(getAttributeValue(in, null, "timestamp", false));
		setDeleteFlag(getAttributeValue(in, null, "deleteFlag", false));
		setBadKeyCandidate(getAttributeValue(in, null, "notKey", false));
		setFormatting(in.getAttributeValue(null, "formatting"));

		// A stored regex marks extraction as resolved, so getRegex will not derive a pattern from
		// formatting afterwards.
		String regex = in.getAttributeValue(null, "regex");
		if (regex != null) {
			extractEnabled = true;
			extractRegex = Pattern.compile(regex);
		}
	}

	/**
	 * Each boolean is one bit of _flags; a setter clears its bit and sets it again only for true,
	 * leaving the other bits untouched.
	 */
	public boolean isDeleteFlag() {
		return (_flags & 0x200000) != 0;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		_flags = (_flags & ~0x200000) | (deleteFlag ? 0x200000 : 0);
	}

	public boolean isLastUpdated() {
		return (_flags & 0x2000) != 0;
	}

	public void setLastUpdated(boolean lastUpdatedFlag) {
		_flags = (_flags & ~0x2000) | (lastUpdatedFlag ? 0x2000 : 0);
	}

	private String formatting = null;

	public void setFormatting(String formatting) {
		this.formatting = BaseType.internFormat(formatting);
	}

	public String getFormatting() {
		return (formatting);
	}

	public String getExpression() {
		return (null);
	}

	/**
	 * True means the pattern has been resolved, not that one exists; extractRegex can still be
	 * null afterwards.
	 */
	private boolean extractEnabled = false;

	private Pattern extractRegex = null;

	public void setExtractPattern(String regex) {
		extractEnabled = true;
		extractRegex = Pattern.compile(regex);
	}

	public String getExtractPattern() {
		Pattern rXpr = getRegex();
		return (rXpr == null ? null : rXpr.pattern());
	}

	public Pattern getRegex() {
		// The pattern is resolved lazily and only once, so later formatting changes do not affect
		// it. For example, formatting "~\d+" gives the pattern "\d+" and formatting "yyyy" gives
		// null; a malformed pattern makes Pattern.compile throw.
		if (!extractEnabled) {
			// a formatting value starting with '~' holds the extraction pattern
			if (formatting != null && formatting.startsWith("~"))
				extractRegex = Pattern.compile(formatting.substring(1));
			else
				extractRegex = null;
			extractEnabled = true;
		}
		return (extractRegex);
	}

	public void setFromHttpContent(boolean fromHttpContent) {
		_flags = (_flags & ~0x2000000)
				| (fromHttpContent ? 0x2000000 : 0);
	}

	public boolean fromHttpContent() {
		return ((_flags & 0x2000000) != 0);
	}

	public void setFromHttpHeader(boolean fromHttpHeader) {
		_flags = (_flags & ~0x4000000)
				| (fromHttpHeader ? 0x4000000 : 0);
	}

	public boolean fromHttpHeader() {
		return ((_flags & 0x4000000) != 0);
	}

	public void setErrorIgnorable(boolean ignorableError) {
		_flags = (_flags & ~0x8000000)
				| (ignorableError ? 0x8000000 : 0);
	}

	public boolean canIgnoreError() {
		return ((_flags & 0x8000000) != 0);
	}

	public void setBadKeyCandidate(boolean notKeyCandidate) {
		_flags = (_flags & ~0x400000)
				| (notKeyCandidate ? 0x400000 : 0);
	}

	public boolean isBadKeyCandidate() {
		return ((_flags & 0x400000) != 0);
	}

}
