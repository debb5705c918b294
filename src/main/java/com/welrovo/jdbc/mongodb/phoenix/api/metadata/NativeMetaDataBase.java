package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixSession;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.StringUtils;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.api.type.NumberFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.DBObjectSet;
import com.welrovo.jdbc.mongodb.phoenix.sql.types.SqlTypeInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base for a native metadata catalog: loads and saves the "Native" XML document and holds its
 * packages and option sets by name.
 */
public abstract class NativeMetaDataBase extends MetaElement {
    static String footprint = "$Revision$";
    protected final MetaDatabase metaDatabase;
    protected final AsyncLogger logBuilder;
    private String nativeTimestamp;
    private MetaPackage[] packages;
    private final HashMap<String,MetaPackage> packagesByName = new HashMap();
    private final HashMap<String,MetaOptionSet> optionSets = new HashMap();
    protected MetaPackage nativePackage;
    protected MetaObject nativeMetaObject;
    protected HashMap<String,BaseMetaField> nativeFields;
    protected NativeMetaDataBase( MetaDatabase paramMetaDatabase )
    {
        this.metaDatabase = paramMetaDatabase;
        this.logBuilder   = this.metaDatabase.getLogBuilder();
    }

    public void setup( AbstractPhoenixSession paramIWConnection )
    {
        // The native package has to exist before native fields can be created on its meta object.
        this.nativePackage    = createNativePackage();
        this.nativeMetaObject = this.nativePackage.createNativeMetaObject();
        this.nativeFields     = new HashMap();
        int i = getNativeTypeCount();

        // Registers one placeholder field per native type name, and getDummyField adds any further
        // name the first time it is asked for.
        for( int j = 0; j < i; j++ ) {
            String str = getNativeTypeName( j );
            BaseMetaField localBaseMetaField = this.nativeMetaObject.createNativeMetaField( this.nativeMetaObject, str );
            this.nativeFields.put( str, localBaseMetaField );
        }
    }

    public MetaDatabase getMetaDatabase()
    {
        return this.metaDatabase;
    }

    BaseMetaField getDummyField( String paramString )
    {
        BaseMetaField localBaseMetaField = this.nativeFields.get( paramString );

        if( localBaseMetaField == null ) {
            localBaseMetaField = this.nativeMetaObject.createNativeMetaField( this.nativeMetaObject, paramString );
            this.nativeFields.put( paramString, localBaseMetaField );
        }

        return localBaseMetaField;
    }

    protected abstract MetaPackage createNativePackage();

    public MetaOptionSet getOptionSet( String paramString )
    {
        return this.optionSets.get( paramString );
    }

    public void addOptionSet( MetaOptionSet paramMetaOptionSet )
    {
        this.optionSets.put( paramMetaOptionSet.getName(), paramMetaOptionSet );
    }

    public MetaPackage getMetaPackage( String paramString )
    {
        return this.packagesByName.get( paramString );
    }

    public void setNativeMetadataTimestamp( String paramString )
    {
        this.nativeTimestamp = paramString;
    }

    public String getNativeMetadataTimestamp()
    {
        return this.nativeTimestamp;
    }

    public boolean hasNativeMetadataChanged( String paramString )
    {
        // With no stored timestamp given, metadata counts as changed only if this instance also
        // has none.
        if( StringUtils.isEmpty( paramString ) ) {
            return StringUtils.isEmpty( this.nativeTimestamp );
        }
        return !paramString.equals( this.nativeTimestamp );
    }

    public boolean initialize( InputStream paramInputStream, String catalogName )
    {
        XMLInputFactory localXMLInputFactory = AbstractSqlExecutor.newXMLInputFactoryInstance();
        XMLStreamReader localXMLStreamReader;
        try
        {
            localXMLStreamReader = localXMLInputFactory.createXMLStreamReader( paramInputStream,"UTF-8" );
            // 8 is END_DOCUMENT and 1 is START_ELEMENT in XMLStreamConstants.
            for( int i = localXMLStreamReader.next(); i != 8; i = localXMLStreamReader.next() ) {
                if( i == 1 )
                {
                    requireElement( localXMLStreamReader, "Native" );
                    int j = getAttributeValue( localXMLStreamReader, null, "version", 0 );

                    int k = getAttributeValue( localXMLStreamReader, null, "nativeVersion", 0 );
                    // A missing nativeVersion attribute is an error, while a format or adapter
                    // version mismatch only returns false so the caller can rebuild.
                    if( k == 0 ) {
                        throw ErrorFactory.newError( 9547, new Object[] { catalogName, catalogName } );
                    }

                    // 12 is the document format version that persist always writes.
                    if( 12 != j ) {
                        return false;
                    }

                    if( getExpectedVersion() != k ) {
                        return false;
                    }

                    parseNativeElement( localXMLStreamReader );
                }
            }

            localXMLStreamReader.close();
            return true;
        }
        catch( XMLStreamException xse )
        {
            throw ErrorFactory2.xmlStreamError(xse);
        }
    }

    public void postInitialize( AbstractPhoenixSession paramIWConnection, ArrayList<Schema> paramArrayList )
    {
        applyConfigRules( paramArrayList );

        // Throws NullPointerException if no Packages element was parsed and no package was set.
        int i = this.packages.length;
        for( int j = 0; j < i; j++ ) {
            this.packages[j].postInitialize( paramIWConnection );
        }

    }

    public void parseNativeElement( XMLStreamReader paramXMLStreamReader )
            throws XMLStreamException
    {
        parseNativeAttributes( paramXMLStreamReader );
        // Reads child elements until the END_ELEMENT (2) of Native.
        for( int i = paramXMLStreamReader.next(); i != 2; i = paramXMLStreamReader.next() )
            if( i == 1 )
                if( "Options".equals( paramXMLStreamReader.getLocalName() ) ) {
                    parseOptions( paramXMLStreamReader );
                }
                else {
                    // By default parseCustomElement claims no element, so anything other than
                    // Options is read as Packages unless a subclass claims it.
                    if( parseCustomElement( paramXMLStreamReader ) ) continue;
                    requireElement( paramXMLStreamReader, "Packages" );
                    parsePackages( paramXMLStreamReader );
                }
    }

    protected void parseNativeAttributes( XMLStreamReader paramXMLStreamReader )
            throws XMLStreamException
    {
    }

    protected boolean parseCustomElement( XMLStreamReader paramXMLStreamReader )
            throws XMLStreamException
    {
        return false;
    }

    protected void parseOptions( XMLStreamReader paramXMLStreamReader )
            throws XMLStreamException
    {
        for( int i = paramXMLStreamReader.next(); i != 2; i = paramXMLStreamReader.next() )
            if( i == 1 ) {
                requireElement( paramXMLStreamReader, "OptionSet" );
                MetaOptionSet localMetaOptionSet = new MetaOptionSet();
                localMetaOptionSet.parse( paramXMLStreamReader );
                this.optionSets.put( localMetaOptionSet.name, localMetaOptionSet );
            }
    }

    protected void parsePackages( XMLStreamReader paramXMLStreamReader )
            throws XMLStreamException
    {
        ArrayList localArrayList = new ArrayList();
        for( int i = paramXMLStreamReader.next(); i != 2; i = paramXMLStreamReader.next() ) {
            if( i == 1 ) {
                requireElement( paramXMLStreamReader, "Package" );
                MetaPackage localMetaPackage = createNativePackage();
                localMetaPackage.parse( paramXMLStreamReader );
                localArrayList.add( localMetaPackage );
            }
        }

        // Replaces the whole package array, but packagesByName keeps any entries it already had.
        setPackages( localArrayList );
    }

    public final void setPackages( ArrayList<MetaPackage> paramArrayList )
    {
        this.packages = new MetaPackage[ paramArrayList.size() ];
        paramArrayList.toArray( this.packages );

        for( MetaPackage localMetaPackage : this.packages )
            this.packagesByName.put( localMetaPackage.getName(), localMetaPackage );
    }

    public final void addPackage( MetaPackage paramMetaPackage )
    {
        this.packagesByName.put( paramMetaPackage.getName(), paramMetaPackage );

        if( this.packages == null || this.packages.length == 0 ) {
            this.packages = new MetaPackage[] { paramMetaPackage };
        } else {
            MetaPackage[] arrayOfMetaPackage = this.packages;
            // Grows the array by one per call, copying all earlier entries each time.
            this.packages = new MetaPackage[ arrayOfMetaPackage.length + 1 ];
            System.arraycopy( arrayOfMetaPackage, 0, this.packages, 0, arrayOfMetaPackage.length );
            this.packages[ arrayOfMetaPackage.length ] = paramMetaPackage;
        }
    }

    public void persistToStream( OutputStream paramOutputStream )
    {
        try
        {
            XMLOutputFactory localXMLOutputFactory = AbstractSqlExecutor.newXMLOutputFactoryInstance();
            XMLStreamWriter localXMLStreamWriter1 = localXMLOutputFactory.createXMLStreamWriter( paramOutputStream, "UTF-8");
            // IndentingXmlWriter wraps the raw writer only to format the output; the wrapper is
            // the one closed.
            XMLStreamWriter localXMLStreamWriter2 = new IndentingXmlWriter( localXMLStreamWriter1 );
            localXMLStreamWriter2.writeStartDocument();
            if( this.logBuilder.isFineLoggable() ) {
                this.logBuilder.startLogMessage();
                this.logBuilder.addText( ")|( Writing .native" );
                this.logBuilder.log( Level.FINE, "MetaDatabase" );
            }

            persist( localXMLStreamWriter2 );
            localXMLStreamWriter2.writeEndDocument();
            localXMLStreamWriter2.flush();
            localXMLStreamWriter2.close();
        }
        catch( XMLStreamException localXMLStreamException )
        {
            throw ErrorFactory2.xmlStreamError( localXMLStreamException );
        }
    }

    private void persist( XMLStreamWriter paramXMLStreamWriter )
            throws XMLStreamException
    {
        paramXMLStreamWriter.writeStartElement("Native");
        // The element order written here matches what parseNativeElement reads back: attributes,
        // then custom elements, then Options, then Packages.
        paramXMLStreamWriter.writeNamespace( null, "http://datadirect.com/cloud/native" );

        paramXMLStreamWriter.writeAttribute( "version", Integer.toString( 12 ) );
        paramXMLStreamWriter.writeAttribute( "nativeVersion", Integer.toString( getExpectedVersion() ) );

        persistNativeAttributes( paramXMLStreamWriter );
        persistNativeElements( paramXMLStreamWriter );
        if( !this.optionSets.isEmpty() ) {
            paramXMLStreamWriter.writeStartElement( "Options" );

            for( MetaOptionSet localMetaOptionSet : this.optionSets.values() ) {
                localMetaOptionSet.persist( paramXMLStreamWriter );
            }

            paramXMLStreamWriter.writeEndElement();
        }

        paramXMLStreamWriter.writeStartElement( "Packages" );

        // Throws NullPointerException if packages was never set.
        for( MetaPackage localMetaPackage : this.packages ) {
            localMetaPackage.persist( paramXMLStreamWriter );
        }

        paramXMLStreamWriter.writeEndElement();
        paramXMLStreamWriter.writeEndElement();
    }

    protected void persistNativeAttributes( XMLStreamWriter paramXMLStreamWriter )
            throws XMLStreamException
    {
    }

    protected void persistNativeElements( XMLStreamWriter paramXMLStreamWriter )
            throws XMLStreamException
    {
    }

    public MetaPackage getPackage( int paramInt )
    {
        return this.packages[ paramInt ];
    }

    public int getPackageCount()
    {
        return this.packages.length;
    }

    public MetaPackage getPackage( String paramString )
    {
        return this.packagesByName.get( paramString );
    }

    protected void applyConfigRules( ArrayList<Schema> unused )
    {
    }

    public boolean combineReferenceFiltersWithContextFilter()
    {
        return true;
    }

    public int getDefaultRefreshMode()
    {
        return 0;
    }

    public void validateRefreshMode( int paramInt )
    {
        // Only refresh modes 0 through 4 are accepted; anything else raises error 9087 naming
        // REFRESH_MODE.
        switch( paramInt )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                throw ErrorFactory.newError( 9087, new Object[] { "REFRESH_MODE" } );
        }
    }

    public boolean canDoRefreshOneTripForTable( TableMeta unused )
    {
        return true;
    }

    public boolean canDoOrderBy()
    {
        return true;
    }

    public boolean canHaveReferencingOption()
    {
        return true;
    }

    public boolean supportCreateDropCacheWhenReadOnly()
    {
        return false;
    }

    public abstract int getNativeTypeCount();

    public abstract String getNativeTypeName( int paramInt );

    public abstract int getTypeIdCount();

    public abstract int getTypeId( int paramInt );

    public abstract String getTypeName( int paramInt );

    public abstract int getTypeSqlType( int paramInt );

    public abstract Integer getTypePrecision( int paramInt );

    public abstract Integer getTypeNullable( int paramInt );

    public abstract String getTypeCreateParams( int paramInt );

    public abstract Boolean getTypeCaseSensitive( int paramInt );

    public abstract Boolean getTypesUnsignedAttribute( int paramInt );

    public abstract Boolean getTypeFixedPrecScale( int paramInt );

    public abstract Boolean getTypeAutoIncrement( int paramInt );

    public abstract String getTypeLocalName( int paramInt );

    public abstract Integer getTypeMinScale( int paramInt );

    public abstract Integer getTypeMaxScale( int paramInt );

    public abstract Integer getTypeNumPrecRadix( int paramInt );

    public abstract Integer getTypeRank( int paramInt );

    public abstract String getLiteralPrefix( int paramInt );

    public abstract String getLiteralSuffix( int paramInt );

    public abstract Integer getColumnPrecision( BaseMetaField paramMetaField );

    public abstract Integer getColumnScale( BaseMetaField paramMetaField );

    public abstract int getExpectedVersion();

    public abstract String getRowIdColumnName();

    protected abstract void initializeNativeMetaData( AbstractPhoenixSession paramIWConnection );

    protected void initializeNativeMetaDataWithAdditiveOption( AbstractPhoenixSession paramIWConnection, boolean unused )
    {
        initializeNativeMetaData( paramIWConnection );
    }

    public abstract String getDatabaseVersion();

    public abstract String getNativeAdapterVersion();

    public Integer getTypesSearchable( int paramInt )
    {
        int i = getTypeSqlType( paramInt );
        // 3 and 0 are the JDBC DatabaseMetaData values typSearchable and typPredNone.
        return SqlTypeInfo.isSearchable( i ) ? NumberFactory.getInteger( 3 ) : NumberFactory.getInteger( 0 );
    }

    public boolean getPersistNativeFile()
    {
        return true;
    }

    public void schemaCompletedAction( AbstractPhoenixSession paramIWConnection )
    {
    }

    public void updateDBObjects( DBObjectSet paramDBObjectSet )
    {
    }

    public Character getCatalogSchemaSeparator()
    {
        return null;
    }
}
