/*
 * Adapts the generic metadata map builder to MongoDB. Objects, packages and MongoDB fields are
 * hidden when their own visibility checks fail. Relationships are inferred between tables that
 * come from the same metadata object. For each such group, each table's primary-key columns are
 * placed in ordinal order. A pair of tables is linked when the startsWith comparison of their keys
 * covers the whole of one table's key. With LimitInferredRelationships set, a naming heuristic
 * filters the pairs, and a reverse link is added for equal-length keys.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaMapBuilder;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ChildRelation;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaObject;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaPackage;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.KeyMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.ColumnMetadata;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the virtual map from the MongoDB database
 */
class MongoDBMetaMapBuilder extends MetaMapBuilder {

    private static String footprint = "$Revision$";

    public MongoDBMetaMapBuilder(AbstractPhoenixDriver driver) {
        super(driver);
    }

    @Override
    protected boolean hideObject(MetaObject metaObject) {
        // This casts without checking, unlike hideField, so every object passed in must be a
        // MongoDBMetaObject; the same holds for packages below.
        return !((MongoDBMetaObject) metaObject).isVisible();
    }

    @Override
    protected boolean hideField(MetaField MetaField) {
        if (MetaField instanceof MongoDBMetaField) {
            return !(((MongoDBMetaField) MetaField).isVisible());
        }

        // Other field kinds use the default behaviour
        return super.hideField(MetaField);
    }

    @Override
    protected boolean hidePackage(MetaPackage pack) {
        return !((MongoDBMetaPackage) pack).isVisible();
    }

    @Override
    protected void buildRelationships(MetaSchema root, ArrayList<KeyMeta> relationships) {
        // The option is read once per build and governs both the naming filter and the reverse
        // links.
        boolean useStrictRelationships =
                metaSource.getOptions().getBoolean("LimitInferredRelationships");
        Map<MetaObject, ArrayList<TableMeta>> tablesByObject = new HashMap<>();

        // Tables are grouped by their source metadata object, and only groups of two or more
        // tables can produce relationships.
        for (TableMeta table : root.getTables()) {
            ArrayList<TableMeta> tables = tablesByObject.get(table.getMetaObject());
            if (tables == null) {
                tables = new ArrayList<>();
                tablesByObject.put(table.getMetaObject(), tables);
            }
            tables.add(table);
        }

        for (ArrayList<TableMeta> tbls : tablesByObject.values()) {
            if (tbls.size() == 1) {
                continue;
            }

            // Row r holds table r's key columns placed at their primary-key ordinal, so index x is
            // the x-th key column. Ordinals must run from 0 to the key length minus one.
            ColumnMetadata[][] keyOrder = new ColumnMetadata[tbls.size()][];
            int rowcount = -1;
            for (TableMeta table : tbls) {
                rowcount++;
                keyOrder[rowcount] = new ColumnMetadata[table.getPrimaryKeyColumns().length];
                for (ColumnMetadata col : table.getPrimaryKeyColumns()) {
                    keyOrder[rowcount][col.getPrimaryKeyOrdinal()] = col;
                }
            }

            // Every ordered pair with i different from j is tested, so each pair of tables is
            // checked in both directions.
            int rc = tbls.size();
            for (int i = 0; i < rc; i++) {
                TableMeta mobjTable = tbls.get(i);
                for (int j = 0; j < rc; j++) {
                    if (j != i) {
                        TableMeta otherTable = tbls.get(j);
                        MetaObject other = otherTable.getMetaObject();
                        int keyLen = keyOrder[i].length;
                        int matchCount = startsWith(keyOrder[j], keyOrder[i]);
                        // Table i is treated as the parent of table j when startsWith reports at
                        // least as many matches as i's key has columns.
                        if (matchCount >= keyLen) {
                            if (useStrictRelationships) {
                                // Simple heuristic CHILD table should EITHER:
                                // 1. have the name of the parent table as the start of its own name
                                // OR
                                // 2. have a field called <PARENTTABLE>_ID
                                String mname = mobjTable.getName().toUpperCase();
                                // The comparison ignores case. For a parent named ORDERS, a child
                                // named ORDERS_ITEMS passes on its name, and any child with a
                                // column ORDERS_ID passes on the id.
                                boolean tnameMatch = otherTable.getName().toUpperCase().startsWith(mname);
                                boolean idFound = false;
                                for (ColumnMetadata column : otherTable.getColumns()) {
                                    idFound = idFound || column.getName().toUpperCase().equals(mname + "_ID");
                                }
                                // Skip it if neither are true
                                if (!tnameMatch && !idFound) continue;
                            }

                            // When the child table has a mapping, the relation names the child
                            // object with the mapping's path and targets the mapping instead of
                            // the object.
                            ChildRelation newChildRel
                                    = new ChildRelation(other, keyLen);
                            if (otherTable.getMapping() != null) {
                                newChildRel.setChildObject(other.getName(), otherTable.getMapping().getMetaPath());
                            }
                            newChildRel.setName(mobjTable.getName() + '_' + otherTable.getName() + "_ChildRelationship");
                            newChildRel.setTarget(otherTable.getMapping() == null ? otherTable.getMetaObject() : otherTable.getMapping());
                            // Parent key column x is paired with child key column x, so the
                            // child's ordered key needs at least keyLen entries.
                            for (int x = 0; x < keyLen; x++) {
                                newChildRel.setField(x, keyOrder[i][x].getColumnDef());
                                newChildRel.setChildField(x, keyOrder[j][x].getColumnDef());
                            }

                            relationships.add(new KeyMeta(metaMap, newChildRel, mobjTable, otherTable, otherTable.getPrimaryKeyColumns()));

                            // Add the reverse relationship if it is not already present
                            if (useStrictRelationships && !relationships.stream().anyMatch(
                                    myr -> myr.getSource().equals(otherTable) && myr.getTarget().equals(mobjTable))) {
                                if (keyOrder[i].length == keyOrder[j].length) {
                                    newChildRel = new ChildRelation(mobjTable.getMetaObject(), keyOrder[i].length);
                                    newChildRel.setName(otherTable.getName() + '_' + mobjTable.getName() + "_ReverseChildRel");
                                    newChildRel.setTarget(mobjTable.getMapping() == null ? mobjTable.getMetaObject() : mobjTable.getMapping());
                                    for (int x = 0; x < keyOrder[i].length; x++) {
                                        newChildRel.setField(x, keyOrder[j][x].getColumnDef());
                                        newChildRel.setChildField(x, keyOrder[i][x].getColumnDef());
                                    }
                                    relationships.add(new KeyMeta(metaMap, newChildRel, otherTable, mobjTable, mobjTable.getPrimaryKeyColumns()));
                                }
                            }

                        }
                    }
                }
            }
        }
    }
}
