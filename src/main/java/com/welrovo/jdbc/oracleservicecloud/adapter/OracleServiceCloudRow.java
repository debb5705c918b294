package com.welrovo.jdbc.oracleservicecloud.adapter;

import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ErrorUtils;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.ServiceException;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.core.SessionLogger;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.Reference;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.io.Row;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ColumnMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.FieldDef;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.metadata.ObjectMetaData;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.QueryResult;
import com.welrovo.jdbc.oracleservicecloud.phoenix.api.query.RelationNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * A base implementation of the Row API.
 */
public abstract class OracleServiceCloudRow implements Row
{
   /**
    * Constructor.
    *
    * @param session The session being used by the row.
    * @param result The query result processed by the row.
    */
   protected OracleServiceCloudRow(
      /*in*/          OracleServiceCloudSession               session,
      /*in*/          QueryResult                             result)
   {
      // All rows are owned by a session.
      this.session = session;

      // Field and reference meta data are only collected when a result is given.
      if (result != null)
      {
         // Ensure that the object meta data is cached and accessible by all class internal members.
         metaObject = result.getMeta().getMetaObject();

         // Collect relevant meta field references.
         int numFields = result.getColumnCount();
         // Query result columns come first, in result order, so index i here matches column i of
         // the result.
         List<OracleServiceCloudMetaField> fields = new ArrayList<OracleServiceCloudMetaField>(numFields);
         // The cast requires every column to produce an OracleServiceCloudMetaField.
         for(int i=0; i<numFields; ++i)
            fields.add((OracleServiceCloudMetaField)result.getColumn(i).toMetaField());

         // Append any schema fields that weren't included.
         for(FieldDef field : result.getMeta().getFields())
            if (result.indexOfField(field) == -1)
               fields.add((OracleServiceCloudMetaField)field.toMetaField());

         // Convert the field collection to an array.
         metaFields = fields.toArray(new OracleServiceCloudMetaField[0]);

         // Collect relevant reference meta data.
         int referenceCount = result.getReferenceCount();
         // When result is null, metaFields and references stay null, and the counts, describe and
         // parse methods then throw.
         references = new OracleServiceCloudReference[referenceCount];
         for(int i=0; i<referenceCount; ++i)
         {
            RelationNode relation = result.getReference(i);
            // Each reference shares this row's session.
            references[i] = new OracleServiceCloudReference(session, relation);
         }
      }
   }

   /***
    * @see Row.getFieldCount
    */
   @Override
   public int getFieldCount()
   {
      // Includes the schema fields appended after the query columns, so it can exceed the result's
      // column count.
      return metaFields.length;
   }

   /***
    * @see Row.getReferenceCount
    */
   @Override
   public int getReferenceCount()
   {
      return references.length;
   }

   /***
    * @see Row.getReference
    */
   @Override
   public Reference getReference(int index) throws ServiceException
   {
      return references[index];
   }

   /***
    * @see Row.getMetaField
    */
   @Override
   public ColumnMetaData getMetaField(int index)
   {
      return metaFields[index];
   }

   /***
    * @see Row.getMetaObject
    */
   @Override
   public ObjectMetaData getMetaObject()
   {
      return metaObject;
   }

   /***
    * @see Row.getData
    */
   @Override
   public Object getData(int index) throws ServiceException
   {
      // A row with no data (built from a null input row) reports every field as null.
      return data == null ? null : data.get(index);
   }

   /**
    * Writes the field and reference headers of the row to the logger.
    */
   protected void describeRowHeader(SessionLogger logger)
   {
      // Describe the field meta data.
      for(int i=0; i<metaFields.length; ++i)
      {
         // Header format per field is "|index=name(type)", e.g. "|0=ID(ID)".
         logger.addText("|");
         logger.addText(Integer.toString(i));
         logger.addText("=");
         OracleServiceCloudMetaField field = metaFields[i];
         logger.addText(field.getName());
         logger.addText("(");
         logger.addText(field.getNativeTypeName());
         logger.addText(")");
      }

      // Describe the reference meta data.
      for(OracleServiceCloudReference reference : references)
         reference.describeReferenceHeader(logger);
   }

   /**
    * Writes the field and reference values of the row to the logger.
    */
   protected void describeRow(SessionLogger logger)
   {
      // Describe the field data.
      for(int i=0; i<metaFields.length; ++i)
      {
         // The index is always logged; the value is "<NULL>" when the row holds no data.
         logger.addText("|");
         logger.addText(Integer.toString(i));
         logger.addText("=");

         if (data == null)
            logger.addText("<NULL>");
         else
         {
            OracleServiceCloudMetaField field = metaFields[i];
            Object value = data.get(i);
            // Each field's accessor chooses how its value is rendered.
            field.getAccessor().describeValue(logger, value);
         }
      }

      // Describe the reference data.
      for(OracleServiceCloudReference reference : references)
         reference.describeReference(logger);
   }

   /**
    * Given a range of characters, initializes the row with data.
    *
    * @param row A pointer to the row data being parsed.
    * @param offset The offset of the first character to start the parse.
    * @param len The total number of characters to parse.
    * @return The length of the row data parsed.
    * @throws ServiceException
    */
   protected int initializeRow(char[] row, int offset, int len) throws ServiceException
   {
      // The start offset is kept so the return value is the number of characters consumed.
      int start = offset;

      // A null input row clears the data and consumes nothing.
      if (row != null)
      {
         // Pre-size the data list and default initialize.
         int fieldCount = metaFields.length;
         // The list is fixed size and is reused across calls; values are overwritten by index,
         // never added.
         if (data == null) data = Arrays.asList(new Object[fieldCount]);

         // Parse all fields in the row.
         for(int i=0; i<fieldCount; ++i)
            offset += metaFields[i].getAccessor().parseCSV(session, metaFields[i], row, offset, len, data, i);

         // Parse all references in the return data.
         for(OracleServiceCloudReference reference : references)
            offset += reference.initializeRow(row, offset, len);
   
         // For each attachment type, call out to the connection to read the data.
         readAttachments();
      }
      else
         data = null;

      // Each field and reference parser returns how far it advanced, e.g. fields consuming 5 and 7
      // from offset 10 leave offset 22 and return 12.
      return offset-start;
   }

   /**
    * Parses the row input enough to get the row id.
    *
    * @param row A pointer to the row data being parsed.
    * @param offset The offset of the first character to start the parse.
    * @param len The total number of characters to parse.
    * @return The id of the row.
    * @throws ServiceException
    */
   protected Long getRowID(char[] row, int offset, int len) throws ServiceException
   {
      // A null input row yields a null id.
      Long id = null;

      if (row != null)
      {
         // Parse the ID field number.
         List<Object> tempSpace = Arrays.asList(new Object[1]);
         try
         {
            // Field 0 is parsed as a long id; metaFields is not consulted for its type.
            OracleServiceCloudAccessorLong.LONG.parseCSV(session, metaFields[0], row, offset, len, tempSpace, 0);
         }
         catch (ServiceException e)
         {
            // A parse failure is reported under its own error code.
            throw ErrorUtils.wrap(session.logger, e, 10815);
         }
         // The parse writes into a one-slot scratch list, so the row's own data is left untouched.
         id = (Long)tempSpace.get(0);
      }

      return id;
   }

   /**
    * Reads all of the attachment data for this row.
    * 
    * @throws ServiceException
    */
   protected void readAttachments() throws ServiceException
   {
      // For each attachment field (native type id 0), call out to the connection to read the data.
      int numFields = metaFields.length;
      // Attachments are read after all fields are parsed, because readAttachment needs the parsed
      // id values.
      for(int i=0; i<numFields; ++i)
        if (metaFields[i].getNativeTypeId() == 0)
           readAttachment(i);

      // Pass the event to each of the references.
      for(OracleServiceCloudReference reference : references)
         reference.readAttachments();
   }
   
   private void readAttachment(int fileAttachment) throws ServiceException
   {
      // This value is only valid immediately after a row read on a type containing an attachment field.

      String objectName = ((OracleServiceCloudMetaObject)metaFields[fileAttachment].getOwner()).getPrimaryObjectName();
      // The attachment id field is named "<primary object>.ID", while the object id field is plain
      // "ID".
      String fileAttachmentIDFieldName = objectName + "." + IDFieldName;

      // -1 means the field has not been found yet.
      int objectIDFieldIndex = -1;
      int fileAttachmentIDFieldIndex = -1;

      // Iterate the field names looking for the the ID and file attachment ID field names.
      for(int i=0; i<metaFields.length; ++i)
      {
         // Both names are matched exactly and case-sensitively.
         if (metaFields[i].getName().equals(IDFieldName))
         {
            objectIDFieldIndex = i;
         }
         else if (metaFields[i].getName().equals(fileAttachmentIDFieldName))
         {
            fileAttachmentIDFieldIndex = i;
         }

         // The scan stops once both ids are found.
         if (objectIDFieldIndex != -1 && fileAttachmentIDFieldIndex != -1) break;
      }

      // Sanity check
      try {
         // Both id fields must be present; otherwise the attachment cannot be fetched.
         if (fileAttachmentIDFieldIndex == -1 || objectIDFieldIndex == -1)
            throw ErrorUtils.create(10816);
      }
      catch(RuntimeException e) {
         // The error is logged only when CONFIG logging is on, then rethrown.
         if (session.logger != null && session.logger.isLoggable(Level.CONFIG)) {
            session.logger.startLogMessage().addText("Unexpected error during readAttachment(): objectIDFieldIndex and fileAttachmentIDFieldIndex were not set properly.").addException(e, true).log(Level.CONFIG, "OracleServiceCloudRow.readAttachment");
         }
         throw e;
      }

      // Get the IDs
      long fileAttachmentID = ((Long)(data.get(fileAttachmentIDFieldIndex)));
      // Unboxing throws if either id value parsed as null.
      long objectID = ((Long)(data.get(objectIDFieldIndex)));

      // Read the attachment
      Object value = session.getAttachmentData(objectName, fileAttachmentID, objectID);

      // Set the local object's value.
      data.set(fileAttachment, value);
   }

   /**
    * The name of the field in the attachments set that identifies the file
    * attachment id to get.
    */
   private static final String IDFieldName = "ID";

   /**
    * The session that owns the row.
    */
   protected final OracleServiceCloudSession session;

   /**
    * A collection of indexable field meta data.
    */
   protected OracleServiceCloudMetaField[] metaFields;

   /**
    * A collection of indexable reference data.
    */
   protected OracleServiceCloudReference[] references;

   /**
    * The object meta data of the row.
    */
   protected ObjectMetaData metaObject;

   /**
    * A list of data values. Attachment fields are replaced with the file attachment data
    * when the row is initialized.
    */
   protected List<Object> data;
}
