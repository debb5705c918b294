/*
 * Reads one map element from an XML stream and holds what it finds. initialize takes the name and
 * type attributes, then walks the child elements up to the element's own end tag, keeping the
 * ConfigOptions and SessionOptions text. A SchemaView element is handed to readSchemaViews only
 * when a factory is given; every other child is skipped whole. readSchemaViews reads the
 * configOptions field, so UppercaseIdentifiers=false only takes effect when ConfigOptions comes
 * before SchemaView in the document. getRules and getSchemaViews return the same list.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.sql.DriverSQLException;

/**
 * Contains the metadata for a database: adapter, options and schema views.
 */
public class MetaMapInfo extends MetaElement {

    private String adapter;
    /**
     * Starts empty, so getSessionOptions gives "" rather than null when no SessionOptions element
     * appears; configOptions stays null in that case.
     */
    private String sessionOptions = "";
    private String configOptions;
    /**
     * Stays null unless a SchemaView is read with a non-null factory; a second SchemaView element
     * replaces the list rather than adding to it.
     */
    private ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> schemaViews;
    /**
     * Set only in readSchemaViews, from the SchemaView element's version attribute, so it is 0
     * when no SchemaView was read; it is not the file's root version.
     */
    private int version = 0;


    /////////////////////////////////////////////////////////////////////
    //  Initialization
    /////////////////////////////////////////////////////////////////////

    /*
        Parse the database definition into it's sub-elements.
     */
    void initialize(MetaDatabase migrationContext, XMLStreamReader xmlReader,
                    SchemaToolFactory schemaToolFactory)
            throws XMLStreamException, DriverSQLException {

        setName(xmlReader.getAttributeValue(null, "name"));
        adapter = xmlReader.getAttributeValue(null, "type");

        // The log message is built only when FINE logging is on, which avoids the cost otherwise.
        if ( migrationContext.logBuilder.isFineLoggable() ) {
            migrationContext.logBuilder.startLogMessage();
            migrationContext.logBuilder.addLogPair("name", name);
            migrationContext.logBuilder.addLogPair("adapter", adapter);
            migrationContext.logBuilder.log(Level.FINE, "MetaMapInfo.initialize");
        }

        // The loop stops at the first END_ELEMENT it meets at this level. That is only the map
        // element's own end tag because each branch consumes its child through the child's end
        // tag.
        for ( int eventID = xmlReader.next();
              eventID != XMLStreamConstants.END_ELEMENT;
              eventID = xmlReader.next() )
        {
            if ( eventID == XMLStreamConstants.START_ELEMENT ) {
                String elementName = xmlReader.getLocalName();

                if ( elementName.compareTo("ConfigOptions") == 0 ) {
                    configOptions = xmlReader.getElementText();

                } else if ( elementName.compareTo("SessionOptions") == 0 ) {
                    sessionOptions = xmlReader.getElementText();

                } else if ( ( null != schemaToolFactory ) &&
                            ( elementName.compareTo("SchemaView") == 0 ) ) {
                    schemaViews = readSchemaViews(xmlReader,
                                                  schemaToolFactory);

                } else {
                    // Type not recognized so skip until we get to the end
                    boolean done = false;
                    // count starts at 1 for the start tag already read. For example, in
                    // <X><Y/></X> the start of Y gives 2, the end of Y gives 1 and the end of X
                    // gives 0, which ends the skip. A SchemaView seen with a null factory is also
                    // skipped this way.
                    int count = 1;
                    while ( ! done ) {
                        eventID = xmlReader.next();
                        if ( eventID == XMLStreamConstants.START_ELEMENT) {
                            count++;
                        } else if (eventID == XMLStreamConstants.END_ELEMENT) {
                            count -= 1;
                            done = (count == 0);
                        }
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    //  Package Methods
    /////////////////////////////////////////////////////////////////////


    //---------------------------------------------------------------------
    //  readSchemaViews
    //---------------------------------------------------------------------
    ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> readSchemaViews (
            XMLStreamReader xmlReader, SchemaToolFactory schemaToolFactory)
        throws XMLStreamException, DriverSQLException
    {
        version = getAttributeValue(xmlReader, null, "version", 0);

        ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> schemaViews = new ArrayList<>();

        boolean uppercaseIdentifiers = true;
        // Each ';' entry is split at its first '='. For example, "a=1;UppercaseIdentifiers=FALSE"
        // turns the flag off, because both the name and the value match ignoring case. Any other
        // value keeps it true. Names are not trimmed, so " UppercaseIdentifiers=false" does not
        // match. A null configOptions yields one empty entry and changes nothing.
        for (String i : (configOptions == null ? "" : configOptions).split(";")) {
            String[] opt = i.split("=", 2);
            if (opt[0].equalsIgnoreCase("UppercaseIdentifiers")
                    && (2 == opt.length) && opt[1].equalsIgnoreCase("false")) {
                uppercaseIdentifiers = false;
            }
        }

        // This loop also ends at the first END_ELEMENT, so readXml must consume each MappedSchema
        // through its own end tag. Otherwise the loop would stop early.
        for ( int eventID = xmlReader.next();
              eventID != XMLStreamConstants.END_ELEMENT;
              eventID = xmlReader.next() )
        {
            if ( eventID == XMLStreamConstants.START_ELEMENT ) {
                requireElement(xmlReader, "MappedSchema");
                com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema schemaView =
                        schemaToolFactory.createSchemaToolSchema(
                                xmlReader.getAttributeValue(null, "name"),
                                uppercaseIdentifiers);
                schemaView.readXml(xmlReader, schemaToolFactory);
                schemaViews.add(schemaView);
            }
        }

        return schemaViews;
    }


    /////////////////////////////////////////////////////////////////////
    //  Accessors
    /////////////////////////////////////////////////////////////////////

    public ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> getSchemaViews() { return schemaViews; }
    /** The configuration rules of the map: its schema views, null when the map has none. */
    public ArrayList<com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema> getRules() { return schemaViews; }
    public String getAdapter() { return adapter; }
    public void setAdapter(String adapter) { this.adapter = adapter; }
    public String getSessionOptions() { return sessionOptions; }
    public void setSessionOptions(String sessionOptions) {
        this.sessionOptions = sessionOptions;
    }
    public String getConfigOptions() { return configOptions; }
    public void setConfigOptions(String configOptions) {
        this.configOptions = configOptions;
    }
    public int getVersion() { return version; }

    /** The name of the mapped database. */
    public String getDatabaseName() { return name; }

    /** The map format version, as text. */
    public String getDatabaseVersion() { return Integer.toString(version); }

    /** Where the mapped database lives: the adapter that serves it. */
    public String getDatabaseLocation() { return adapter; }
}
