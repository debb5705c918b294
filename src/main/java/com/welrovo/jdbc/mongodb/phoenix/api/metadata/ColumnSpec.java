/*
 * Describes one mapped column as it is read from and written to an XML mapping: its document path,
 * SQL name, native type id, length, scale, an optional 0-based key ordinal and option flags.
 * parseColumn builds a column from the current element of an XMLStreamReader. It takes the path
 * from a path attribute or from prefix plus tail, the type from the type factory, and the length
 * and scale by the type's precision source; the element name sets the flags. writeColumn does the
 * reverse for a ColumnMetadata, leaving out rename, scale and case where parsing would derive the
 * same values.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.type.BaseType;
import com.welrovo.jdbc.mongodb.phoenix.api.type.TypeFactory;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ColumnSpec extends FamilyContext {

	private int						nativeTypeId;

	MetaPath						metaPath			= null;
	private int						length;
	private int						flags				= 0;
	private short					scale;
	/**
	 * -1 means the column is not part of the key; parsing stores the key attribute minus one, so
	 * key="1" becomes 0.
	 */
	private short					keyOrdinal			= -1;

	private ColumnSpec(MetaPath metaPath) {
		this.metaPath = metaPath;
	}

	public ColumnSpec(int nativeTypeId) {
		this.nativeTypeId = nativeTypeId;
	}

	public int getNativeTypeId() {
		return nativeTypeId;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}

	public int getKeyOrdinal() {
		return keyOrdinal;
	}

	public boolean isJsonified() {
		// Bits 0x8000 and 0x4000 form one two-bit field: jsonified and raw data are exclusive
		// readings of it, and with both bits set neither reports true.
		return (flags & 0xC000) == 0x8000;
	}

	public boolean isRawData() {
		return (flags & 0xC000) == 0x4000;
	}

	public boolean isPositional() {
		return (flags & 0x10000) != 0;
	}

	public boolean isHierarchy() {
		return (flags & 0x1000) != 0;
	}

	public int getFlags() {
		return flags;
	}

	public void clearFlags(int clearMask) {
		flags &= (~clearMask);
	}

	public void addFlags(int addMask) {
		flags |= addMask;
	}

	static ColumnSpec parseColumn(XMLStreamReader reader, TypeFactory<?> types,
			String prefix) {
		String rename = reader.getAttributeValue(null, "rename");
		String path = reader.getAttributeValue(null, "path");
		if (path == null) {
			path = prefix + reader.getAttributeValue(null, "tail");
		}

		if (rename == null) {
			rename = path.substring(0, path.length() - 2).toUpperCase();
		}

		MetaPath metaPath = MetaPath.parse(path);

		ColumnSpec column = new ColumnSpec(metaPath);

		column.mappedName = MetaPath.unescape(rename);
		BaseType tn = types.getTypeByExternalNativeName(reader.getAttributeValue(null,
				"dataType"));
		column.nativeTypeId = tn.getNativeTypeId();

		int key;
		key = getIntAttribute(reader, "key");

		// A missing, empty or zero key attribute leaves the column outside the key.
		if (key > 0) {
			column.keyOrdinal = (short) (key - 1);
		}

		switch (tn.getPrecisionSource()) {
		case 1: // precision and scale
			column.length = getIntAttribute(reader, "precision");
			column.scale = getShortAttribute(reader, "scale");
			break;
		case 2: // length; the scale holds the case sensitivity

			column.length = getIntAttribute(reader, "length");
			String sVal = reader.getAttributeValue(null, "case");

			// -1 means not yet found. The case attribute wins, then an explicit scale, then the
			// type's own default, which is 1 only for a case-sensitive string type; any case value
			// other than "true" counts as false.
			short mCScale = -1;
			if (sVal != null) {
				boolean bVal = "true".equals(sVal);
				mCScale = bVal ? (short) 1 : 0;
			}

			if (mCScale == -1) {
				sVal = reader.getAttributeValue(null, "scale");
				if (sVal != null) {
					mCScale = Short.parseShort(sVal);
				}
			}

			if (mCScale == -1) {
				mCScale = ((tn.isString()) && (tn.isCaseSensitive()))
						? (short) 1
						: 0;
			}

			column.scale = mCScale;

			break;
		default:
			// Other types take length and scale from the type's JDBC precision and scale and
			// ignore the attributes.
			column.length = types.getType(column.nativeTypeId).getJDBCPrecision();
			column.scale = (short) types.getType(column.nativeTypeId).getJDBCScale();
			break;

		}

		// the element name decides the option flags
		column.flags |= (reader.getLocalName().equals("Jsonify"))
				? 0x8000
				: 0;
		column.flags |= (reader.getLocalName().equals("RawData"))
				? 0x4000
				: 0;

		column.flags |= (reader.getLocalName().equals("Position"))
				? 0x10000
				: 0;
		// Hierarchy sets the position bit as well (0x10000 plus 0x1000), so every hierarchy column
		// is also positional.
		column.flags |= (reader.getLocalName().equals("Hierarchy"))
				? 0x11000
				: 0;

		return column;
	}

	private static int getIntAttribute(XMLStreamReader reader, String name) {
		String str = reader.getAttributeValue(null, name);
		// A missing or empty attribute reads as 0; a non-numeric one throws NumberFormatException.
		return (str == null) || (str.length() == 0) ? 0 : Integer.parseInt(str);
	}

	private static short getShortAttribute(XMLStreamReader reader, String name) {
		String str = reader.getAttributeValue(null, name);
		return (str == null) || (str.length() == 0) ? (short) 0
				: Short.parseShort(str);
	}

	static void writeColumn(ColumnMetadata column, TypeFactory<?> types,
			ConfigFileWriter writer, String prefix) throws XMLStreamException {
		// Only one element name can be written, so a column with several flags keeps the first in
		// this order; a positional column writes Hierarchy when isExternalId holds.
		if (column.isJsonified()) {
			writer.writeEmptyElement("Jsonify");
		} else if (column.isRawData()) {
			writer.writeEmptyElement("RawData");
		} else if (column.isPositional()) {
			writer.writeEmptyElement(column.isExternalId()
					? "Hierarchy"
					: "Position");
		} else {
			writer.writeEmptyElement("Column");
		}

		String name = MetaPath.escape(column.name);
		String path = column.metaPath.toUnescapedString();

		// Paths under the prefix are written as a tail relative to it, which is how parseColumn
		// rebuilds them.
		if ((prefix != null) && (path.startsWith(prefix))) {
			writer.writeAttribute("tail", path.substring(prefix.length()));
		} else {
			writer.writeAttribute("path", path);
		}

		if (!path.toUpperCase().equals(name + "/*")) {
			writer.writeAttribute("rename", name);
		}

		// The ordinal is stored 0-based and written 1-based, the inverse of parseColumn.
		if (column.getPrimaryKeyOrdinal() >= 0) {
			writer.writeIntAttribute("key",
					column.getPrimaryKeyOrdinal() + 1);
		}

		BaseType tn = types.getType(column.getShortTypeId());
		writer.writeAttribute("dataType", tn.getExternalNativeName());

		switch (tn.getPrecisionSource()) {
		case 1:
			writer.writeIntAttribute("precision", column.getPrecision());
			// Scale is written only when nonzero, because a missing scale reads back as 0.
			if (column.getScale() != 0)
				writer.writeIntAttribute("scale", column.getScale());
			break;
		case 2:
			writer.writeIntAttribute("length", column.getJdbcPrecision());

			if (tn.isString()) {
				String typeName = tn.getExternalNativeName();
				// case is written only when the column differs from the case sensitivity of a
				// dummy field of the same type on the owner table's native metadata.
				boolean defaultCaseSensitive = column.getOwnerTable()
						.getMetaNative()
						.getDummyField(typeName)
						.isCaseSensitive();
				if (defaultCaseSensitive != column.isCaseSensitive())
					writer.writeAttribute("case",
							Boolean.toString(column.isCaseSensitive()));
			} else {
				if (column.getScale() != 0)
					writer.writeIntAttribute("scale", column.getScale());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		StringBuilder path = new StringBuilder();
		path.append("[path=").append(metaPath.toString()).append(']');

		path.append("[mapped=");
		MetaPath.appendEscapedTo(path, mappedName, true);
		path.append(']');

		if (keyOrdinal >= 0)
			path.append("[key=").append(keyOrdinal).append(']');

		// A negative type id leaves out type, size and scale.
		if (nativeTypeId >= 0)
			path.append("[type=").append(nativeTypeId).append("][size=")
					.append(length)
					.append("][scale=")
					.append(scale)
					.append(']');

		if (isJsonified())
			path.append("[JSONIFIED]");

		if (isRawData())
			path.append("[RAWDATA]");

		if (isPositional())
			path.append((isHierarchy() ? "[HIERARCHY]" : "[POSITION]"));

		return path.toString();
	}

	/*
	 * The same properties under the names the family builders use.
	 */

	public int getPrimaryKeyOrdinal() {
		return keyOrdinal;
	}

	public int primaryOrdinal() {
		return keyOrdinal;
	}

	public int keyPosition() {
		return keyOrdinal;
	}

	public boolean isHierarchical() {
		return isHierarchy();
	}

	/** Position and hierarchy columns are generated by the driver, not read from documents. */
	public boolean isSystemColumn() {
		return isPositional();
	}

	public void removeFlags(int mask) {
		clearFlags(mask);
	}
}
