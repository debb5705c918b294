/*
 * Holds one node of a table tree: a table name, a metadata path, a set of field names and a set of
 * child nodes. It renders the tree recursively as JSON.
 */
package com.welrovo.jdbc.mongodb.portal.impl.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class TableNode {
    private String tableName;
    private String metaPath;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public Set<String> getFieldNames() {
        // Returns the live set, so changes made through it alter this node.
        return fieldNames;
    }

    public void addFieldName(String fieldName) {
        this.fieldNames.add(fieldName);
    }
    public TableNode(String tableName) {
        this.tableName = tableName;
    }
    public Set<TableNode> getChildEntities() {
        return childEntities;
    }

    public void addChildEntity(TableNode childEntity) {
        this.childEntities.add(childEntity);
    }
    public String getMetaPath() {
        return metaPath;
    }

    public void setMetaPath(String metaPath) {
        this.metaPath = metaPath;
    }

    private Set<String> fieldNames = new HashSet<>();
    /**
     * TableNode does not override equals or hashCode, so these sets compare by identity. The same
     * node added twice appears once, while two distinct nodes with equal names both stay.
     */
    private Set<TableNode> childEntities = new HashSet<>();

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    /**
     * Recurses into every child, so the child graph must be acyclic. Field names are not written,
     * and the order of childEntity follows the HashSet's iteration.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        JSONArray childEntityArray = new JSONArray();
        jsonObject.put("tableName",this.tableName);
        jsonObject.put("metaPath",this.metaPath);
        jsonObject.put("childEntity",childEntityArray);
        for (TableNode tn:this.childEntities) {
            childEntityArray.put(tn.toJson());
        }
        return jsonObject;
    }
}
