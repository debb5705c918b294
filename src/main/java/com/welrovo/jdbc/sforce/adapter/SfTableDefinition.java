/*
 * Describes a custom table before it is created and converts it into the SOAP metadata structures.
 * It also renders DDL text for tables that already exist. setName fixes the native name, which
 * getCustomObject later uses as the object's full name. getCustomFields and getNameColumn walk the
 * column list and cast every entry to SfColumnDefinition, so the list must hold only that type.
 * The two static generators work from a TableMeta instead of this definition, and they return an
 * empty string for any table whose meta object is not custom.
 */
package com.welrovo.jdbc.sforce.adapter;

import com.welrovo.jdbc.sforce.phoenix.api.ConnectionContext;
import com.welrovo.jdbc.sforce.phoenix.api.SfException;
import com.welrovo.jdbc.sforce.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.ColumnMeta;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaContext;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.sforce.phoenix.api.metadata.TableMeta;
import com.welrovo.jdbc.sforce.phoenix.api.parser.ParserState;
import com.welrovo.jdbc.sforce.soap.SoapFieldType;
import com.welrovo.jdbc.sforce.soap.structs.CustomField;
import com.welrovo.jdbc.sforce.soap.structs.CustomObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Implementation of the SfTableDefinition.
 */
public class SfTableDefinition extends TableDefinition {

    /**
     * Assigned only by setName and null until then, so getCustomObject yields a null full name if
     * no name was ever set.
     */
    String nativeName;
    /**
     * Kept from construction and used only to reach the meta map in getMetaNative.
     */
    MetaContext metaContext;

    /**
     * Constructs a TableDefinition
     */
    SfTableDefinition(MetaContext metaContext)
    {
        this.metaContext = metaContext;
    }

    /**
     * Get the native storage name for the table.
     * @return the native name
     */
    @Override
    public String getNativeName()
    {
        return nativeName;
    }

    @Override
    public void setName(String name)
    {
        super.setName(name);

        // Appends the custom suffix unless it is already present, so the suffix is never doubled:
        // "Invoice" becomes "Invoice__c", while "Invoice__c" is kept unchanged.
        if (!name.endsWith("__c") )
            nativeName = name + "__c";
        else 
            nativeName = name;
    }

    /**
     * Parses the NATIVE clause; nothing is read for this table type.
     * @param conn the current JDBC connection
     * @param parser receives parser position and is used to get ident
     * @throws SfException if parsing fails
     */
    @Override
    public void parseNative(
        ConnectionContext conn,
        ParserState parser)
        throws SfException
    {
    }

    /**
     * Returns the custom field structure of each column whose standardColumn flag is false, in
     * column order; the list is empty when every column is standard.
     */
    List<CustomField> getCustomFields()
    {
        // custom fields
        int nColumns = getColumnCount();
        // Sized for the case where every column is custom; trimToSize below drops the slots that
        // standard columns left unused.
        ArrayList<CustomField> customFields
            = new ArrayList<CustomField>(nColumns);
        for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
            SfColumnDefinition columnDef
                = (SfColumnDefinition) getColumn(iColumn);
            if (!columnDef.standardColumn) {
                customFields.add(columnDef.getCustomField());
            }
        }
        customFields.trimToSize();
        return customFields;
    }

    /**
     * Builds the object shell that createTable sends before any field, with the native name as
     * full name and the logical name as label.
     */
    CustomObject getCustomObject()
    {
        CustomObject co = new CustomObject();
        co.setFullName(getNativeName());
        co.setLabel(getName());

        // The name field is always present. It is TEXT unless the flagged name column's own field
        // is AUTO_NUMBER, in which case its starting number is copied only when it is non-null.
        CustomField nameField = new CustomField();
        nameField.setLabel("Name");
        // The name field shares the object's full name, for example "Invoice__c".
        nameField.setFullName(co.getFullName());
        nameField.setType(SoapFieldType.TEXT);

        SfColumnDefinition nameColumn = getNameColumn();
        if (nameColumn != null) {
            CustomField nameColumnField = nameColumn.getCustomField();
            if (nameColumnField.getType() == SoapFieldType.AUTO_NUMBER) {
                nameField.setType(SoapFieldType.AUTO_NUMBER);
                Integer displayFormat = nameColumnField.getStartingNumber();
                if (displayFormat != null) {
                    nameField.setStartingNumber(displayFormat);
                }
            }
        }

        co.setNameField(nameField);

        return co;
    }

    /**
     * Returns the first column whose nameColumn flag is set, ignoring any later flagged column, or
     * null when none is flagged.
     */
    SfColumnDefinition getNameColumn()
    {
        int nColumns = getColumnCount();
        for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
            SfColumnDefinition columnDef = (SfColumnDefinition) getColumn(
                iColumn);
            if (columnDef.nameColumn) {
                return columnDef;
            }
        }
        return null;
    }

    /**
     * Renders "CREATE TABLE name (col, col ...)" followed by constraint text, using every column
     * of a custom table. For a standard table the buffer is never written and the result is "".
     */
    static String generateAnsiDDL(TableMeta tableMeta)
        throws SfException
    {
        StringBuilder ddlBuf = new StringBuilder();

        // filter out SalesForce standard tables
        if (((SfMetaObject) tableMeta.getMetaObject()).isCustom()) {

            ddlBuf.append("CREATE");
            ddlBuf.append(" ");
            ddlBuf.append("TABLE");
            ddlBuf.append(" ");
            ddlBuf.append(tableMeta.getName());
            ddlBuf.append(" (");
            boolean first = true;
            int nColumns = tableMeta.getColumnCount();

            // COLUMN DEFINITIONS
            for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
                ColumnMeta columnMeta = tableMeta.getColumnMeta(
                    iColumn);
                // After first append, always add a comma separator for the
                // next
                if (first) {
                    // The flag counts emitted definitions, so the comma goes before every
                    // definition except the first.
                    first = false;
                } else {
                    ddlBuf.append(", ");
                }

                // for ANSI standard, omit native column definitions
                SfColumnDefinition.buildAnsiColumnDefinition(
                    ddlBuf,
                    columnMeta);
            }

            // CONSTRAINT DEFINITIONS
            for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
                ColumnMeta columnMeta = tableMeta.getColumnMeta(
                    iColumn);
                // Constraint text is appended after all column definitions, and this loop adds no
                // comma of its own between them.
                SfColumnDefinition.buildAnsiConstraintDefinition(
                    ddlBuf,
                    columnMeta);
            }

            ddlBuf.append(")");
            return ddlBuf.toString();
        }
        return ddlBuf.toString();
    }

    /**
     * Renders "CREATE NATIVE TABLE name (...)" but keeps only the column named "Name" and the
     * custom columns. For example, columns Id, Name and Amount__c (custom) give definitions for
     * Name and Amount__c only.
     */
    static String generateNativeDDL(TableMeta tableMeta)
        throws SfException
    {
        StringBuilder ddlBuf = new StringBuilder();

        // filter out SalesForce standard tables
        if (((SfMetaObject) tableMeta.getMetaObject()).isCustom()) {

            ddlBuf.append("CREATE");
            ddlBuf.append(" ");
            ddlBuf.append("NATIVE");
            ddlBuf.append(" ");
            ddlBuf.append("TABLE");
            ddlBuf.append(" ");
            ddlBuf.append(tableMeta.getName());
            ddlBuf.append(" (");
            boolean first = true;
            int nColumns = tableMeta.getColumnCount();

            // COLUMN DEFINITIONS
            for (int iColumn = 0; iColumn < nColumns; ++iColumn) {
                ColumnMeta columnMeta = tableMeta.getColumnMeta(
                    iColumn);
                SfMetaField sfColumnMeta = (SfMetaField) columnMeta.getMetaField();
                if (sfColumnMeta.getName().equals("Name")
                    || sfColumnMeta.isCustom())
                {
                    // After first append, always add a comma separator for the
                    // next
                    if (first) {
                        // The flag follows emitted columns rather than the loop index, so a
                        // skipped first column such as Id does not leave a leading comma.
                        first = false;
                    } else {
                        ddlBuf.append(", ");
                    }
                    SfColumnDefinition.buildNativeDefinition(ddlBuf, columnMeta);
                }
            }

            ddlBuf.append(")");
            return ddlBuf.toString();
        }
        return ddlBuf.toString();
    }
    
    @Override
    public MetaSchema getMetaNative()
    {
    	// The schema comes from the context's meta map, not from this definition's columns.
    	return metaContext.getMetaMap().getMetaData();
    }
}

// End SfTableDefinition.java
