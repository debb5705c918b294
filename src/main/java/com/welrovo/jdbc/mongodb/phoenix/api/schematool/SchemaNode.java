package com.welrovo.jdbc.mongodb.phoenix.api.schematool;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.IdentifierMapper;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaElement;

/**
 * An abstract class for an object in the schema tree.
 */
public abstract class SchemaNode extends MetaElement implements Comparable {
    /**
     * To embed source control revision keywords.
     */
    static String footprint = "$Revision$";
    /*
     * The table or complex-type column name.
     */
    protected String nativeName;
    /*
     * The table or complex-type  column name.
     * This name is used instead of name when specified.
     */
    protected String mappedName;

    /**
     * When true, getName, toString and compareToNamed use nativeName; the constructor sets it only
     * for a non-null name.
     */
    protected boolean useNativeName;

    /**
     * Indicates if this node is selectable.
     */
    public boolean selectable;

    /**
     * Indicates if data can be inserted into this table/column.
     */
    public boolean insertable;

    /**
     * Indicates if data can be updated.
     */
    public boolean updatable;

    /**
     * The name was automatically changed in order to making it unique.
     */
    public boolean renamed = false;

    /**
     * Indicates if this node is visible.
     */
    public boolean isVisible;
    /**
     * Indicates if this node is derived.
     */
    public boolean derived;
    /**
     * Indicates the behavior of the node.
     */
    protected int kind;
    public static final int KIND_PLAIN = 0;
    public static final int KIND_AUTO = 1;
    public static final int KIND_DERIVED = 2;

    public static final String MAPPED_NAME_ATTR = "mappedName";
    public static final String NATIVE_NAME_ATTR = "nativeName";
    public static final String SIMPLE_NAME_ATTR = "simpleName";
    public static final String VISIBLE_ATTR = "visible";
    public static final String INTERNAL_ATTR = "internal";
    public static final String TYPE_NATIVE = "NATIVE";
    public static final String TYPE_USER_DEFINED = "USER_DEFINED";
    public static final String MAPPED_SQL_TYPE_ATTR = "mappedSqlType";
    public static final String MAPPED_LENGTH_ATTR = "mappedLength";
    public static final String MAPPED_NATIVE_TYPE_NAME_ATTR = "mappedNativeTypeName";
    public static final String NORMAL_BASE_ATTR = "normalBase";

    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    /**
     * Whether mapped names are upper-cased.
     */
    protected boolean upperCase;

    /**
     * A null name leaves both names null and useNativeName false, so getName and compareTo then
     * read a null mappedName.
     */
    public SchemaNode(String name, boolean upperCase) {
        this.nativeName = name;
        this.upperCase = upperCase;

        if (null != name) {
            // Force caching and interning.
            NameCache.intern(this.nativeName);
            // The mapped name is upper-cased once here; later renames through setNativeName apply
            // the same rule only when doMap is true.
            if (upperCase)
                this.mappedName = NameCache.intern(name.toUpperCase());
            else
                this.mappedName = NameCache.intern(name);
            this.useNativeName = true;
        }

        // setup default values for node attributes.
        isVisible = true;
        updatable = true;
        insertable = true;
        selectable = true;
    }

    public void setUseNativeName(boolean useNativeName) {
        this.useNativeName = useNativeName;
    }

    public String getNativeName() {
        return nativeName;
    }

    /**
     * With doMap false the mapped name keeps its old value, so the two names can diverge; a null
     * name with doMap true throws.
     */
    public void setNativeName(String nativeName, boolean doMap) {

        this.nativeName = nativeName;

        if (doMap) {
            if (upperCase)
                setMappedName(nativeName.toUpperCase());
            else
                setMappedName(nativeName);
        }
    }

    public String getMappedName() {
        return mappedName;
    }

    /**
     * Names over 128 characters are shortened before interning, so a 200-character name is never
     * stored as is.
     */
    public void setMappedName(String mappedName) {
        if (null != mappedName &&
            mappedName.length() > 128) {
            // Shorten identifiers longer than 128 characters.
            mappedName = IdentifierMapper.shortenName(mappedName);
        }
        this.mappedName = NameCache.intern(mappedName);
    }

    /**
    * Applies a mapped name to this node.
    * This default implementation reduces to setMappedName.
    *
    * @param aMappedName String, the mapped name
    * @param executor AbstractSqlExecutor
    */
    public void applyMappedName(String aMappedName, AbstractSqlExecutor executor) {
       setMappedName(aMappedName);
    }

    /**
     * Return node's name.
     * @return The logic node name of this node.
     */
    public String getName() {
        // Which name is logical depends on useNativeName; applyMapping switches schemas to the
        // mapped name.
        return useNativeName ? nativeName : mappedName;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isAutoKind() {
        return this.kind == KIND_AUTO;
    }

    public boolean isDerivedKind() {
        return kind == KIND_DERIVED;
    }

    public void setDerived(boolean derived) {
        this.derived = derived;
    }

    public boolean isDerived() {
        return derived;
    }

    /**
     * Names and useNativeName stay with the receiving node so a copy keeps its own identity; only
     * mappedName and flags move over.
     */
    protected void copyFrom(SchemaNode otherNode) {

        // Do not try to copy nativeName, useNativeName.
        this.mappedName = otherNode.mappedName;
        this.selectable = otherNode.selectable;
        this.insertable = otherNode.insertable;
        this.updatable = otherNode.updatable;
        this.isVisible = otherNode.isVisible;
        this.derived = otherNode.derived;
        this.renamed = otherNode.renamed;
        this.kind = otherNode.kind;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return useNativeName ? nativeName : mappedName;
    }

    /**
     * Compares two nodes based on their native or mapped names.
     * @param node as a SchemaNode class type.
     * @return an int:
     *
     * <ul><li><b>negative</b> if this node comes before <em>node</em>.</li>
     * <li><b>0</b> if this node is the same as <em>node</em>.</li>
     * <li><b>positive</b> if this node comes after <em>node</em>.</li></ul>
     */
    public int compareToNamed(SchemaNode node) {
        // The comparison follows this node's flag only, so two nodes with different flags compare
        // a native name against a mapped name's counterpart on the other side. Null names throw.
        if (useNativeName)
            return nativeName.compareTo(node.getNativeName());
        else {
            return mappedName.compareTo(node.getMappedName());
        }
    }

    /**
     * Compares two nodes based on their names
     * @param object the node to compare with.
     * @return an int:
     *
     * <ul><li><b>negative</b> if this node comes before <em>object</em>.</li>
     * <li><b>0</b> if this node is the same as <em>object</em>.</li>
     * <li><b>positive</b> if this node comes after <em>object</em>.</li></ul>
     */
    @Override
    public int compareTo(Object object) {
        // A non-SchemaNode argument throws ClassCastException.
        return compareToNamed((SchemaNode) object);
    }

}
