package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.core.ValueConverter;
import com.welrovo.jdbc.mongodb.phoenix.api.io.XmlFactories;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

/**
 * Use this class to update database or native files from old versions to the
 * current version. This class works with Database file versions 2 and 3 and
 * Native file versions 11 and 12. A backup copy of the old file is kept.
 * 
 * Use the migrateDatabase or migrateNative methods. The migrateX methods 
 * will also work on files at the current version (in which case no 
 * modifications are done). The methods throw an exception if versions 
 * outside the supported range are detected. 
 * 
 * <p>Sub-classes can override the writeDatabase() and writeNative() methods 
 * to apply additional conversions when migrating the file to the current
 * version.
 */
public class FileMigrator {

    //////////////////////////////////////////////////////////////////////
    // Instance Variables
    //////////////////////////////////////////////////////////////////////
    
    private final FileStore fileStore;
    protected final AbstractPhoenixDriver options;
    protected final AsyncLogger logger;

    /** Version of Database files in the current release. */
    public final static int DATABASE_VERSION = 3;
    
    /** Version of Native files in the current release. */
    public final static int NATIVE_VERSION = 12;
    
    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------
    // FileMigrator()
    //----------------------------------------------------------------
    /**
     * Create a FileMigrator instance.
     * 
     * @param options        the run-time options for the current session
     * @param fileStore      a file manager
     */
    public FileMigrator(
        AbstractPhoenixDriver options,
        FileStore fileStore,
        AsyncLogger logger) {

        this.options = options;
        this.fileStore = fileStore;
        this.logger = logger;
    }

    //////////////////////////////////////////////////////////////////////
    // Instance Methods
    //////////////////////////////////////////////////////////////////////

    // A single XMLInputFactory instance is shared by all migrators.
    //
    private final static XMLInputFactory XML_INPUT_FACTORY = 
        XmlFactories.newXMLInputFactoryInstance();

    //----------------------------------------------------------------
    // migrateDatabase()
    //----------------------------------------------------------------
    /** 
     * Migrate the given db file to match the current version format. 
     * 
     * @param dbFile      the file name
     */
    public final void migrateDatabase(String dbFile, ConfigOptions clientLocale,
                                      ConfigOptions defaultOptions
    ) throws IOException {
        migrateFile(dbFile, "Database", true,  2, 3, clientLocale, defaultOptions);
    }

    //----------------------------------------------------------------
    // migrateNative()
    //----------------------------------------------------------------
    /** 
     * Migrate the given native file to match the current version format.
     * 
     * @param nativeFile     the file name
     */
    public final void migrateNative(String nativeFile,
                                    ConfigOptions defaultOptions
    ) throws IOException {
        migrateFile(nativeFile, "Native", false,  11, 12, null, defaultOptions);
    }

    /** 
     * Migrate the given db/native file to match the current version format.
     */
    private void migrateFile(String fileName, String cellName, boolean isDatabase, int oldBaseVersion, int currentVersion, 
                             ConfigOptions clientLocale,
                             ConfigOptions defaultOptions
    ) throws IOException {
        // A file with no root element yields -1, which is then rejected by the range check below.
        int oldVersion = readFileVersion(fileName, cellName);
        if(oldVersion == currentVersion) {
            return;
        }
        String backupExtension = isDatabase ? "config" : "native";
        // Only versions from oldBaseVersion through currentVersion are accepted; for example a
        // Database file at version 1 or 4 throws here.
        if(oldVersion < oldBaseVersion || oldVersion > currentVersion) {
            throw ErrorFactory2.badFileVersionNumber( 
                backupExtension, oldVersion, currentVersion);
        }
        // Checked only after the version check, so files already at the current version never need
        // these maps.
        if(defaultOptions  == null || (isDatabase && clientLocale == null)) {
            throw ErrorFactory2.newException(9936, new Object[]{"Migrate was called where migrate does not apply. Contact support."});
        }

        // The backup names replace the extension; for example "db.config" at version 2 gives
        // "db-2.config" and "db-3.config". A name with no '.' makes substring throw.
        String oldBackupName = String.format("%s-%d.%s", 
            fileName.substring(0,fileName.lastIndexOf('.')), oldVersion, backupExtension);
        String newBackupName = String.format("%s-%d.%s", 
            fileName.substring(0,fileName.lastIndexOf('.')), currentVersion, backupExtension);

        int outMode = FileStore.getOutputMode(fileName, defaultOptions);
        
        // The migrated content goes to the new-version name first, and the original file is
        // touched only after the copy succeeds.
        try {
            try (InputStream in = fileStore.getInputStream(fileName);
                    OutputStream out = fileStore.getOutputStream(newBackupName, outMode);) {
                
                XMLStreamReader reader = 
                        XML_INPUT_FACTORY.createXMLStreamReader(in, "UTF-8");
                XMLStreamWriter writer =
                    XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
    
                try {
                    if(isDatabase) {
                        writeDatabase(oldVersion, reader, writer, clientLocale, defaultOptions);
                    }
                    else {
                        writeNative(oldVersion, reader, writer, defaultOptions);
                    }
                }
                catch(XMLStreamException e) { throw e; }
                catch(Exception e) {
                    throw ErrorFactory2.newException(null, e, 9622,
                                                 new Object[]{fileName});
                }
    
                writer.close();
                reader.close();
            }
        }
        catch(XMLStreamException xse) {
            throw new IOException("Problem with XML synax in "+fileName, xse);
        }

        // An existing backup for the old version is kept, so re-running a migration never
        // overwrites the first backup.
        if(!fileStore.exists(oldBackupName)) {
            // Make a backup file.
            fileStore.moveFile(fileName, oldBackupName);
        }
        // Replace the old file with the new one.
        fileStore.moveFile(newBackupName, fileName);
    }

    //----------------------------------------------------------------
    // writeDatabase()
    //----------------------------------------------------------------
    /** 
     * Copy the database file from the given reader to the given writer
     * and make any modifications needed for migration. 
     * 
     * <p>The base implementation simply converts the old
     * version of the file to the current release version.
     * Sub-classes can perform more functional updates.
     * 
     * @param oldVersion    the version the reader is open on.
     * @param reader   an XMLStreamReader for the current database file.
     * @param writer   an XMLStreamWriter to create the converted 
     *                            database file. 
     */
    public void writeDatabase(
        int oldVersion,
        XMLStreamReader reader,
        XMLStreamWriter writer,
        ConfigOptions clientLocale,
        ConfigOptions defaultOptions
    ) throws XMLStreamException {
        // Since we simply want to convert the old version to the 
        // current version we just copy all the data over.
        copyElements(reader, writer, "Database", DATABASE_VERSION);
    }

    //----------------------------------------------------------------
    // writeNative()
    //----------------------------------------------------------------
    /** 
     * Copy the native file from the given reader to the given writer
     * and make any modifications needed for migration. 
     * 
     * <p>The base implementation simply converts the old 
     * version of the file to the current release version.
     * Sub-classes can perform more functional updates.
     * 
     * @param oldVersion    the version the reader is open on.
     * @param reader   an XMLStreamReader for the current native file.
     * @param writer   an XMLStreamWriter to create the converted 
     *                            native file.     
     */
    public void writeNative(
        int oldVersion,
        XMLStreamReader reader,
        XMLStreamWriter writer,
        ConfigOptions defaultOptions
    ) throws XMLStreamException {
        // Since we simply want to convert the old version to the 
        // current version we just copy all the data over.
        copyElements(reader, writer, "Native", NATIVE_VERSION);
    }
    

    // Copy the whole document with its elements, attributes and text
    // into the given XMLStreamWriter, setting the version attribute of the
    // root element to the given version.
    void copyElements(XMLStreamReader reader, XMLStreamWriter writer,
                      String lastElementName, int version
    ) throws XMLStreamException {
        
        String defaultNS = null;
        boolean containsDatabase = false;
        String currentElement = null;
        writer.writeStartDocument();
        // Comments, processing instructions and DTD events fall into no case and are dropped from
        // the output.
        for(int t = reader.next(); t != XMLStreamConstants.END_DOCUMENT; t = reader.next()) {
            switch(t) {
            case XMLStreamConstants.CDATA:
            case XMLStreamConstants.CHARACTERS:
            case XMLStreamConstants.SPACE:
                // Remove the TRUNCATEMETHOD option from ConfigOptions.
                String data = reader.getText();
                // The TRUNCATEMETHOD option is removed only inside ConfigOptions of a Database
                // document, and only when a later ';' ends it. For "A=1;TRUNCATEMETHOD=x;B=2" the
                // result is "A=1;B=2".
                if(containsDatabase && "ConfigOptions".equals(currentElement)) {
                    // Cut the option together with its following ';'.
                    int truncateIndex = data.indexOf("TRUNCATEMETHOD=");
                    // When the option is absent, truncateIndex is -1, the search starts at 0, and
                    // the check below skips the cut.
                    int endIndex = data.indexOf(';', truncateIndex +1);
                    if(truncateIndex > -1 && endIndex > truncateIndex) {
                        data = data.substring(0, truncateIndex) + data.substring(endIndex +1); 
                    }
                }
                writer.writeCharacters(data);
                break;
            case XMLStreamConstants.START_ELEMENT:
                String name = reader.getLocalName();
                // Only the innermost open element is tracked, and it is reset on any end tag, so
                // text after a nested child of ConfigOptions is not filtered.
                currentElement = name;
                // The version is rewritten only on elements named lastElementName.
                boolean isRootElement = lastElementName.equals(name);
                if(isRootElement) {
                    containsDatabase = "Database".equals(name);
                }
                writer.writeStartElement(name);
                // The default namespace is written on the first element, and again whenever an
                // element's namespace differs from the first one.
                if(defaultNS == null || !defaultNS.equals(reader.getNamespaceURI())) {
                    writer.writeDefaultNamespace(reader.getNamespaceURI());
                }
                if(defaultNS == null) {
                    defaultNS = reader.getNamespaceURI();
                }
                for(int i = 0; i < reader.getNamespaceCount(); i++) {
                    String prefix = reader.getNamespacePrefix(i);
                    if(prefix != null && !prefix.isEmpty()) {
                        writer.writeNamespace(prefix, reader.getNamespaceURI(i));
                    }
                }
                // Copy the attributes
                for(int i = 0; i < reader.getAttributeCount(); i++) {
                    String attributeName = reader.getAttributeLocalName(i);
                    String attributeValue = reader.getAttributeValue(i);
                    if(isRootElement && "version".equals(attributeName)) {
                        attributeValue = Integer.toString(version);
                    }
                    String attributeNS = reader.getAttributeNamespace(i);
                    if(attributeNS == null || attributeNS.isEmpty()) {
                        writer.writeAttribute(attributeName, attributeValue);
                    }
                    else {
                        writer.writeAttribute(attributeNS, attributeName, attributeValue);
                    }
                }
                // When the schema tool is not in use, the MapDatabase contents are dropped. The
                // reader stops on its end tag, and the element that was already written is
                // closed here.
                if(containsDatabase && "MapDatabase".equals(name) && !options.usesSchemaTool()) {
                    // skip to the end
                    while(t != XMLStreamConstants.END_ELEMENT ||
                          !"MapDatabase".equals(reader.getLocalName())) {
                        t = reader.next();
                    }
                    currentElement = null;
                    writer.writeEndElement();
                }
                break;
            case XMLStreamConstants.END_ELEMENT:
                currentElement = null;
                writer.writeEndElement();
                break;
            }
        } 
        writer.writeEndDocument();        
    }

    int readFileVersion(String fileName, String cellName)
    throws IOException {
        try (InputStream in = fileStore.getInputStream(fileName);) {
            XMLStreamReader reader = 
                    XML_INPUT_FACTORY.createXMLStreamReader(in, "UTF-8");
            
            int t = reader.next();
            // Whatever parseVersion returns is narrowed to short and then widened to int on
            // return.
            short version;
            do {
                if(t == XMLStreamConstants.END_DOCUMENT) {
                    version = -1;
                    break;
                }
                if(t == XMLStreamConstants.START_ELEMENT) {
                    // The first element must be named cellName, for example Database or Native, or
                    // an XMLStreamException is thrown and rethrown as an IOException.
                    reader.require(XMLStreamConstants.START_ELEMENT, null, cellName);
                    version = 
                        ValueConverter.parseVersion(
                        reader.getAttributeValue(null, "version"));
                    break;
                }
                t = reader.next();
            } while(true);
            
            return version;
        }
        catch(XMLStreamException xse) {
            throw new IOException("Problem with XML synax in "+fileName, xse);
        }
    }

} // end of FileMigrator class
