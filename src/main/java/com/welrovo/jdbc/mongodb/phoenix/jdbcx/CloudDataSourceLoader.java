/*
 * Copies settings stored in a JNDI Reference onto a CloudDataSource as the factory rebuilds it.
 * Each setting is looked up by its exact address type and read as a string. A missing entry leaves
 * its field unchanged, and numeric or boolean entries are parsed before they are assigned.
 */
package com.welrovo.jdbc.mongodb.phoenix.jdbcx;

import com.welrovo.jdbcx.mongodb.base.BaseDataSource;
import com.welrovo.jdbcx.mongodb.base.MongoDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class CloudDataSourceLoader extends MongoDataSourceFactory {
    static String footprint = "$Revision$";

    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        // The factory must pass a CloudDataSource here; any other BaseDataSource makes this cast
        // throw ClassCastException.
        CloudDataSource dds = (CloudDataSource)ds;
        RefAddr addr;
        // Integer.parseInt throws NumberFormatException on text such as "10x", which stops the
        // remaining settings from loading.
        if ((addr = ref.get("StmtCallLimit")) != null)
            dds.stmtCallLimit = Integer.parseInt((String)addr.getContent());
        if ((addr = ref.get("StmtCallLimitBehavior")) != null)
            dds.stmtCallLimitBehavior = (String)addr.getContent();
        if ((addr = ref.get("authenticationMethod")) != null)
            dds.authenticationMethod = (String)addr.getContent();
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
        // "yes" sets false.
        if ((addr = ref.get("ReadOnly")) != null)
            dds.readOnly = Boolean.parseBoolean((String)addr.getContent());
        // ConfigOptions goes through its setter rather than being assigned to a field directly.
        if ((addr = ref.get("ConfigOptions")) != null)
            dds.setConfigOptions((String)addr.getContent());
        // When both keys are present, createmap wins; createdb is read only if createmap is
        // absent.
        if ((addr = ref.get("createmap")) != null)
            dds.createMap = (String)addr.getContent();
        else if ((addr = ref.get("createdb")) != null)
            dds.createMap = (String)addr.getContent();
        if ((addr = ref.get("FetchSize")) != null)
            dds.fetchSize = Integer.parseInt((String)addr.getContent());
        if ((addr = ref.get("RefreshDirtyCache")) != null)
            dds.refreshDirtyCache = Integer.parseInt((String)addr.getContent());
        if ((addr = ref.get("TransactionMode")) != null)
            dds.transactionMode = (String)addr.getContent();
        if ((addr = ref.get("LogConfigFile")) != null)
            dds.logConfigFile = (String)addr.getContent();
        if ((addr = ref.get("resultmemorysize")) != null)
            dds.resultMemorySize = Integer.parseInt((String)addr.getContent());
        // Same precedence as above: SchemaMap is used over schemadefinition.
        if ((addr = ref.get("SchemaMap")) != null)
            dds.schemaMap = (String)addr.getContent();
        else if ((addr = ref.get("schemadefinition")) != null)
            dds.schemaMap = (String)addr.getContent();
        if ((addr = ref.get("ReadAhead")) != null)
            dds.readAhead = Integer.parseInt((String)addr.getContent());
        if ((addr = ref.get("DebugRecord")) != null)
            dds.debugRecord = (String)addr.getContent();
        if ((addr = ref.get("DebugPlayback")) != null)
            dds.debugPlayback = (String)addr.getContent();
        
        // The three method names below are stored as given, with no check of their values here.
        if ((addr = ref.get("DecimalRoundingMethod")) != null)
        	dds.decimalRoundingMethod = (String)addr.getContent();
              
        if ((addr = ref.get("StringTruncationMethod")) != null)
        	dds.stringTruncationMethod = (String)addr.getContent();
              
        if ((addr = ref.get("BinaryTruncationMethod")) != null)
        	dds.binaryTruncationMethod = (String)addr.getContent();
              
    }
}
