/*
 * Wraps a TableInfo as a TableDefinition, exposing its native meta data while reporting no native
 * name.
 */
package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.NativeMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.TableInfo;

public class OracleServiceCloudTableDefinition extends TableDefinition
{
   private final TableInfo metaTable;
   
   public OracleServiceCloudTableDefinition(TableInfo metaTable)
   {
      this.metaTable = metaTable;
   }

   @Override
   public String getNativeName()
   {
      // Callers get null here rather than a table name.
      return null;
   }

   @Override
   public NativeMetaData getMetaNative()
   {
      // Reads through the stored TableInfo on each call, so it must not be null.
      return metaTable.getMetaInfo().getNativeMeta();
   }

}
