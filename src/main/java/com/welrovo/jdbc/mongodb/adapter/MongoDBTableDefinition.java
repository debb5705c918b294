/*
 * A table definition backed by a MetaSchema: it reports no native name and looks up native
 * metadata through the schema's owner on each call.
 */
package com.welrovo.jdbc.mongodb.adapter;

import com.welrovo.jdbc.mongodb.phoenix.api.io.TableDefinition;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaSchema;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.NativeMetaDataBase;

class MongoDBTableDefinition extends TableDefinition
{
   private static String footprint = "$Revision$";

   private MetaSchema metaTable;

   MongoDBTableDefinition(MetaSchema metaTable)
   {
      this.metaTable = metaTable;
   }

   @Override
   public String getNativeName() { return null; }

   @Override
   public NativeMetaDataBase getMetaNative()
   {
      return metaTable.getOwner().getMetaData();
   }
}
