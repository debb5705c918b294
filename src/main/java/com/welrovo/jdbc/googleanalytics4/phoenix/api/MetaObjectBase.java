package com.welrovo.jdbc.googleanalytics4.phoenix.api;

import java.util.ArrayList;
import java.util.List;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.FieldMeta;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableType;

/** A table of a package: its name, type and fields in order. */
public class MetaObjectBase {
    private final MetaPackage metaPackage;
    private String name;
    /**
     * TABLE until set otherwise.
     */
    private TableType tableType = TableType.TABLE;
    /**
     * Kept in insertion order, and addField keeps names unique ignoring case.
     */
    private final List<FieldMeta> fields = new ArrayList<>();

    public MetaObjectBase(MetaPackage metaPackage) {
        this.metaPackage = metaPackage;
    }

    public MetaPackage getMetaPackage() {
        return metaPackage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TableType getTableType() {
        return tableType;
    }

    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    public List<FieldMeta> getFields() {
        // The live list; adding to it directly skips the replace-by-name rule.
        return fields;
    }

    /** The field of that name, ignoring case; null where none. */
    public FieldMeta getField(String fieldName) {
        // Answers the first match in field order.
        for (FieldMeta f : fields)
            if (f.getName().equalsIgnoreCase(fieldName))
                return f;
        return null;
    }

    /** Adds a field; one of the same name (ignoring case) is replaced in its place. */
    public void addField(FieldMeta field) {
        for (int i = 0; i < fields.size(); i++)
            if (fields.get(i).getName().equalsIgnoreCase(field.getName())) {
                // The replacement takes the old field's position, so column order stays the same.
                fields.set(i, field);
                return;
            }
        fields.add(field);
    }

    public void addFields(List<FieldMeta> list) {
        // Within the list, a later field replaces an earlier one of the same name.
        for (FieldMeta f : list)
            addField(f);
    }
}
