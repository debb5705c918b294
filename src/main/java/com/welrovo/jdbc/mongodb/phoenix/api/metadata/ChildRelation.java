/*
 * Models a key relation from the container's object to a child object, or to a complex field
 * inside it, as read from and written to a "Child" XML element with one "KeyPart" per key. parse
 * stores the child's names and raw child key paths, and resolves only the parent-side key parts.
 * resolve later turns those names into the target container and the child fields. persist and the
 * child getters dereference target, so resolve or setTarget must run before them. The later alias
 * methods expose the same data under the names the map builder uses.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ChildRelation extends MetaKeyBase {
   static String footprint = "$Revision$";
   /**
    * The resolved child side, either a MetaObject or a ComplexField within one; it stays null
    * until resolve or setTarget sets it.
    */
   private FieldContainer target;
   /**
    * Child-side fields resolved from childKeyPaths by index; an entry can stay null when its path
    * did not resolve and strictResolve is off.
    */
   private final BaseMetaField[] childFields;
   protected boolean cascadeDelete;
   /**
    * Names that resolve uses to find target; a null childPackage means the container object's own
    * package, and a null childComplex makes the object itself the target.
    */
   protected MetaPath childComplex;
   protected String childObject;
   protected String childPackage;
   protected final MetaPath[] childKeyPaths;
   /** When set, a child key path that does not resolve fails the whole relation. */
   protected boolean strictResolve;
   public ChildRelation(FieldContainer ownerField, int length) {
      super(ownerField, length);
      // Key paths and resolved child fields both share the key length given to the constructor, so
      // each index lines up with keyParts.
      this.childKeyPaths = new MetaPath[length];
      this.childFields = new BaseMetaField [length];
   }
   @Override
   protected void parse(XMLStreamReader reader) throws XMLStreamException {
      // The base parse runs first, before this method advances the reader with next().
      super.parse( reader );
      this.childComplex    = MetaPath.parse( reader.getAttributeValue( null, "childComplex" ) );
      this.childObject     = MetaPath.unescape( reader.getAttributeValue( null, "childObject" ) );
      this.childPackage    = MetaPath.unescape( reader.getAttributeValue( null, "childPackage" ) );
      // An absent cascadeDelete attribute falls back to false, which matches persist omitting it
      // when false.
      this.cascadeDelete   = getAttributeValue( reader, null, "cascadeDelete", false );
      int keyIndex = 0;
      int event = reader.next();

      // Reads KeyPart children until Child's END_ELEMENT; there can be no more KeyParts than
      // the length passed to the constructor, or the array write throws.
      while( event != XMLStreamReader.END_ELEMENT ) {
         if( event == XMLStreamReader.START_ELEMENT ) {
            // Any child element other than KeyPart makes require throw an XMLStreamException.
            reader.require( XMLStreamReader.START_ELEMENT, null, "KeyPart" );
            parseKeyPart( reader, keyIndex++ );
         }

         event = reader.next();
      }

   }
   protected void parseKeyPart( XMLStreamReader reader, int index ) throws XMLStreamException {
      MetaPath keyPath = MetaPath.parse( reader.getAttributeValue( null, "path" ) );
      MetaPath childKeyPath = MetaPath.parse( reader.getAttributeValue( null, "childKeyPath" ) );
      // The parent-side key part is resolved at once against the container's object, while the
      // child-side path is kept raw until resolve, so the container's fields must exist before
      // Child is parsed.
      this.keyParts[index] = (BaseMetaField)keyPath.resolve( this.container.getObject(), false );
      this.childKeyPaths[index] = childKeyPath;

      // Skip to the end of the KeyPart element.
      for (int i = reader.getEventType(); i != XMLStreamReader.END_ELEMENT; i = reader.next()) {}

   }
   @Override
   void persist( XMLStreamWriter writer ) throws XMLStreamException {
      writer.writeStartElement( "Child" );
      super.persist( writer );
      // Names are written from target, not from childObject or childPackage, so setChildObject or
      // setChildPackage change the output only after resolve resets target.
      writer.writeAttribute( "childObject", MetaPath.escape( this.target.getObject().name ) );
      // childComplex is written only for a complex target; without it, a later resolve makes the
      // object itself the target.
      if( this.target instanceof ComplexField ) {
         writer.writeAttribute( "childComplex", ((ComplexField)this.target).metaPath.toUnescapedString() );
      }

      writer.writeAttribute( "childPackage", MetaPath.escape( this.target.getObject().getOwner().name ) );
      if( this.cascadeDelete ) {
         writer.writeAttribute( "cascadeDelete", "true" );
      }

      // Each key part writes the stored raw child path, whether or not that path resolved to a
      // field.
      for( int i = 0; i < this.keyParts.length; ++i ) {
         writer.writeEmptyElement( "KeyPart" );
         writer.writeAttribute( "path", this.keyParts[i].metaPath.toUnescapedString() );
         writer.writeAttribute( "childKeyPath", this.childKeyPaths[i].toUnescapedString() );
      }

      writer.writeEndElement();
   }
   public ComplexField getComplexChild() {
      return this.target instanceof ComplexField ? (ComplexField)this.target : null;
   }
   public MetaObject getChildObject() {
      return this.target.getObject();
   }
   public MetaPackage getChildPackage() {
      return this.target.getObject().owner;
   }
   /**
    * With a key length of zero this throws ArrayIndexOutOfBoundsException.
    */
   public BaseMetaField getFirstField() {
      return this.childFields[0];
   }
   public BaseMetaField getField( int index ) {
      return this.childFields[index];
   }
   public boolean isCascadeDelete() {
      return this.cascadeDelete;
   }
   public void setCascadeDelete( boolean cascadeDelete ) {
      this.cascadeDelete = cascadeDelete;
   }
   public void setChildObject( String childObject, MetaPath childComplex ) {
      this.childComplex = childComplex;
      this.childObject = childObject;
   }
   /**
    * Clearing childComplex makes the next resolve target the named object itself rather than a
    * field inside it.
    */
   public void setChildObjectName( String childObject ) {
      this.childComplex = null;
      this.childObject = childObject;
   }
   public void setChildPackage( String childPackage ) {
      this.childPackage = childPackage;
   }
   public void setChildKeyPath( int index, MetaPath childKeyPath ) {
      this.childKeyPaths[index] = childKeyPath;
   }
   public void setChildKeyPathName( int index, String childKeyPath ) {
      this.childKeyPaths[index] = new MetaPath( childKeyPath, DataType.DEFAULT_TYPE );
   }
   public void setTarget( FieldContainer target ) {
      this.target = target;
   }
   public void setField( int index, BaseMetaField field ) {
      this.childFields[index] = field;
   }
   /**
    * Returns false when the package or target cannot be found. Child key paths are always resolved
    * from the MetaObject root, even when target is a complex field inside it. For example, with
    * childComplex set, target becomes the ComplexField, while each childKeyPaths[i] is still
    * resolved against metaObject.
    */
   boolean resolve( AbstractSqlExecutor io ) {
      NativeMetaDataBase metaData = this.container.getObject().getMetaData();
      MetaPackage metaPackage = this.childPackage == null ? this.container.getObject().owner : metaData.getMetaPackage( this.childPackage );
      if( metaPackage == null ) {
         return false;
      } else {
         MetaObject metaObject;
         if( this.childComplex == null ) {
            metaObject = metaPackage.getMetaObject( this.childObject );
            this.target = metaObject;
         } else {
            metaObject = metaPackage.getMetaObject( this.childObject );
            this.target = (FieldContainer)this.childComplex.resolve( metaObject, false );
         }

         if( this.target == null ) {
            return false;
         } else {
            for( int i = 0; i < this.childKeyPaths.length; ++i ) {
               this.childFields[i] = (BaseMetaField)this.childKeyPaths[i].resolve( metaObject, false );
               // Without strictResolve, a null child field is left in place and the loop goes on,
               // so true can come back with gaps in childFields.
               if( this.childFields[i] == null && this.strictResolve ) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   /*
    * The relation under the names the map builder uses: the "from" fields are this object's key
    * parts, the "to" fields those at the child key paths of the child object.
    */

   /** The complex field the relation was derived from, when it was. */
   public ComplexField relationshipSource;

   /**
    * getFieldCount and getKeyCount both report the key part count set by the constructor's length.
    */
   public int getFieldCount() {
      return getKeyPartCount();
   }

   public int getKeyCount() {
      return getKeyPartCount();
   }

   public BaseMetaField getFromField( int index ) {
      return getKeyPart(index);
   }

   /** The child's field of the index-th key part. */
   public BaseMetaField getToField( int index ) {
      return getField(index);
   }

   /** This object's first key part; see getFirstKeyPart. */
   public BaseMetaField getField() {
      return getFirstKeyPart();
   }

   /**
    * Returns the raw child path, not a resolved field.
    */
   public MetaPath getTargetField( int index ) {
      return childKeyPaths[index];
   }

   public void setParentField( int index, MetaField field ) {
      setKeyPart(index, field);
   }

   /**
    * Sets the field and its path together, so childFields and childKeyPaths stay in step, and
    * persist writes the path of the given field.
    */
   public void setChildField( int index, BaseMetaField field ) {
      setField(index, field);
      setChildKeyPath(index, field.getMetaPath());
   }

   public void setChildSource( FieldContainer source ) {
      setTarget(source);
   }

   /** Whether the session may navigate the relation. */
   public boolean isUsable( com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession session ) {
      // The session is not consulted; the result depends only on canNavigate.
      return canNavigate();
   }
}
