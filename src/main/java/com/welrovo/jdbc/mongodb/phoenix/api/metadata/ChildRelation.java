package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.type.DataType;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Key relation from a parent container to a child object or complex field, matched key part by key
 * part through childKeyPaths.
 */
public class ChildRelation extends MetaKeyBase {
   static String footprint = "$Revision$";
   private FieldContainer target;
   private final BaseMetaField[] childFields;
   protected boolean cascadeDelete;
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
   protected void parse(XMLStreamReader paramXMLStreamReader) throws XMLStreamException {
      super.parse( paramXMLStreamReader );
      this.childComplex    = MetaPath.parse( paramXMLStreamReader.getAttributeValue( null, "childComplex" ) );
      this.childObject     = MetaPath.unescape( paramXMLStreamReader.getAttributeValue( null, "childObject" ) );
      this.childPackage    = MetaPath.unescape( paramXMLStreamReader.getAttributeValue( null, "childPackage" ) );
      this.cascadeDelete   = getAttributeValue( paramXMLStreamReader, null, "cascadeDelete", false );
      int i = 0;
      int j = paramXMLStreamReader.next();

      // Reads KeyPart children until Child's END_ELEMENT (2); there can be no more KeyParts than
      // the length passed to the constructor, or the array write throws.
      while( j != 2 ) {
         if( j == 1 ) {
            paramXMLStreamReader.require( 1, null, "KeyPart" );
            parseKeyPart( paramXMLStreamReader, i++ );
         }

         j = paramXMLStreamReader.next();
      }

   }
   protected void parseKeyPart( XMLStreamReader paramXMLStreamReader, int paramInt ) throws XMLStreamException {
      MetaPath localMetaPath1 = MetaPath.parse( paramXMLStreamReader.getAttributeValue( null, "path" ) );
      MetaPath localMetaPath2 = MetaPath.parse( paramXMLStreamReader.getAttributeValue( null, "childKeyPath" ) );
      // Key fields resolve against the parent's object at parse time, but child fields wait until
      // resolve().
      this.keyParts[paramInt] = (BaseMetaField)localMetaPath1.resolve( this.container.getObject(), false );
      this.childKeyPaths[paramInt] = localMetaPath2;

      // Skip to the end of the KeyPart element.
      for (int i = paramXMLStreamReader.getEventType(); i != 2; i = paramXMLStreamReader.next()) {}

   }
   @Override
   void persist( XMLStreamWriter paramXMLStreamWriter ) throws XMLStreamException {
      paramXMLStreamWriter.writeStartElement( "Child" );
      super.persist( paramXMLStreamWriter );
      // target has to be set by resolve or setTarget before persisting, or this throws
      // NullPointerException.
      paramXMLStreamWriter.writeAttribute( "childObject", MetaPath.escape( this.target.getObject().name ) );
      if( this.target instanceof ComplexField ) {
         paramXMLStreamWriter.writeAttribute( "childComplex", ((ComplexField)this.target).metaPath.toUnescapedString() );
      }

      paramXMLStreamWriter.writeAttribute( "childPackage", MetaPath.escape( this.target.getObject().getOwner().name ) );
      if( this.cascadeDelete ) {
         paramXMLStreamWriter.writeAttribute( "cascadeDelete", "true" );
      }

      for( int i = 0; i < this.keyParts.length; ++i ) {
         paramXMLStreamWriter.writeEmptyElement( "KeyPart" );
         paramXMLStreamWriter.writeAttribute( "path", this.keyParts[i].metaPath.toUnescapedString() );
         paramXMLStreamWriter.writeAttribute( "childKeyPath", this.childKeyPaths[i].toUnescapedString() );
      }

      paramXMLStreamWriter.writeEndElement();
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
   public BaseMetaField getFirstField() {
      return this.childFields[0];
   }
   public BaseMetaField getField( int paramInt ) {
      return this.childFields[paramInt];
   }
   public boolean isCascadeDelete() {
      return this.cascadeDelete;
   }
   public void setCascadeDelete( boolean paramBoolean ) {
      this.cascadeDelete = paramBoolean;
   }
   public void setChildObject( String paramString, MetaPath paramMetaPath ) {
      this.childComplex = paramMetaPath;
      this.childObject = paramString;
   }
   public void setChildObjectName( String paramString ) {
      this.childComplex = null;
      this.childObject = paramString;
   }
   public void setChildPackage( String paramString ) {
      this.childPackage = paramString;
   }
   public void setChildKeyPath( int paramInt, MetaPath paramMetaPath ) {
      this.childKeyPaths[paramInt] = paramMetaPath;
   }
   public void setChildKeyPathName( int paramInt, String paramString ) {
      this.childKeyPaths[paramInt] = new MetaPath( paramString, DataType.DEFAULT_TYPE );
   }
   public void setTarget( FieldContainer paramFieldContainer ) {
      this.target = paramFieldContainer;
   }
   public void setField( int paramInt, BaseMetaField paramMetaField ) {
      this.childFields[paramInt] = paramMetaField;
   }
   boolean resolve( AbstractSqlExecutor paramAbstractSqlExecutor ) {
      NativeMetaDataBase localNativeMetaDataBase = this.container.getObject().getMetaData();
      // A null childPackage means the child lives in the parent's own package.
      MetaPackage localMetaPackage = this.childPackage == null ? this.container.getObject().owner : localNativeMetaDataBase.getMetaPackage( this.childPackage );
      if( localMetaPackage == null ) {
         return false;
      } else {
         MetaObject localMetaObject;
         if( this.childComplex == null ) {
            localMetaObject = localMetaPackage.getMetaObject( this.childObject );
            this.target = localMetaObject;
         } else {
            localMetaObject = localMetaPackage.getMetaObject( this.childObject );
            // For a complex child the target is the resolved complex field, but key paths still
            // resolve against the enclosing object.
            this.target = (FieldContainer)this.childComplex.resolve( localMetaObject, false );
         }

         if( this.target == null ) {
            return false;
         } else {
            for( int i = 0; i < this.childKeyPaths.length; ++i ) {
               this.childFields[i] = (BaseMetaField)this.childKeyPaths[i].resolve( localMetaObject, false );
               // A key path that fails to resolve only fails the whole relation when strictResolve
               // is set; otherwise its slot stays null.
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

   public MetaPath getTargetField( int index ) {
      return childKeyPaths[index];
   }

   public void setParentField( int index, MetaField field ) {
      setKeyPart(index, field);
   }

   public void setChildField( int index, BaseMetaField field ) {
      setField(index, field);
      setChildKeyPath(index, field.getMetaPath());
   }

   public void setChildSource( FieldContainer source ) {
      setTarget(source);
   }

   /** Whether the session may navigate the relation. */
   public boolean isUsable( com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession session ) {
      return canNavigate();
   }
}
