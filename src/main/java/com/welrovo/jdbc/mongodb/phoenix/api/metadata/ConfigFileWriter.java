package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;

import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.schematool.Schema;
import com.welrovo.jdbc.mongodb.phoenix.sql.SqlException;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

/**
 * Persists schema data in the config file.
 * 
 */
public class ConfigFileWriter extends BaseXmlWriter implements ConfigIo {
	static String footprint = "$Revision$";
	
	/**
	 * Writes the config file.
	 * 
	 * @param db
	 *            the meta database
	 * @param map
	 *            the adapter type of the map
	 * @param user
	 *            the user name
	 * @param mapName
	 *            the name of the map
	 * @param sessionOptions
	 *            the session options
	 * @param providerOptions
	 *            the provider options
	 * @param schemas
	 *            the schemas of the schema view
	 * @param stream
	 *            the output stream
	 * @param provProps
	 *            the provider properties
	 * @throws SqlException
	 */
	public void writeConfig(MetaDatabase db, String map, String user, String mapName, String sessionOptions,
			String providerOptions, List<Schema> schemas, OutputStream stream, ConfigOptions provProps)
					throws SqlException {
		// start up log
		AsyncLogger lb = db.getLogBuilder();
		if (lb.isFineLoggable()) {
			lb.startLogMessage(")|( Writing .config");
			if (db.getMapInfo() != null)
				lb.addLogPair("mapInfo", db.getMapInfo().getName());
			if (db.getMetaMap() != null) {
				StringBuilder sb = new StringBuilder();
				for (MetaSchema ms : db.getMetaMap().getSchemas()) {
					// Compares by identity with the first entry to decide whether a separator is
					// needed.
					if (ms != db.getMetaMap().getSchemas()[0])
						sb.append(", ");
					sb.append(ms.name);
					if (ms.isDefault())
						sb.append('*');
				}
				lb.addLogPair("dbs", sb.toString());
			}
			lb.addLogPair("map", mapName);
			lb.addLogPair("user", user);
			lb.addLogPair("adapter", map);
			lb.log(Level.FINE, "MetaDatabase");
		}
		
		try {
			start(stream);
			writeStartElement("Database");
			writeNamespace(null, "http://vendor.example/cloud/config");
			// Always writes version 3, the only version the loader accepts.
			writeIntAttributeLocal("version", 3);
			// The migration version is written only when set and different from the version; the
			// loader defaults it back to the version.
			if (db.getMigrationVersion() != 0 && db.getMigrationVersion() != db.getVersion())
				writeIntAttributeLocal("migrationVersion", db.getMigrationVersion());
			
			// The map name doubles as the user's default schema.
			writeUser(user, mapName);
			
			writeMap(mapName, map, sessionOptions, providerOptions, schemas);
			
			// write map info if any
			if (db.getMapInfo() != null) {
				MapDatabaseIo.write(db, this, provProps);
			}
			
			writeEndElement();
			finish();
		}
		catch (XMLStreamException e) {
			throw ErrorFactory2.xmlStreamError(e);
		}
	}
	
	/**
	 * Writes a User to the config file reflecting the SchemaView information.
	 * 
	 * @param user
	 *            the name of the user
	 * @param userSchema
	 *            the default schema of the user
	 */
	private void writeUser(String user, String userSchema)
			throws XMLStreamException {
		writeStartElement("User");
		writeAttribute("name", user);
		writeAttribute("defaultSchema", userSchema);
		
		writeEmptyElement("UseSchema");
		writeAttribute("name", userSchema);
		// Each user gets two UseSchema entries: their own schema and PUBLIC.
		writeEmptyElement("UseSchema"); // every user can see the PUBLIC schema
		writeAttribute("name", "PUBLIC");
		
		writeEndElement();
	}
	
	/* Writes a Map section from the supplied information. */
	private void writeMap(String name, String type, String sessionOptions, String providerOptions, List<Schema> schemaView)
			throws XMLStreamException {
		writeStartElement("Map");
		writeAttribute("name", name);
		writeAttribute("type", type);
		
		// Empty or null option strings produce no element at all.
		if (providerOptions != null && providerOptions.length() > 0) {
			writeStartElement("ConfigOptions");
			writeCharacters(providerOptions);
			endElementNoIndent();
		}
		if (sessionOptions != null && sessionOptions.length() > 0) {
			writeStartElement("SessionOptions");
			writeCharacters(sessionOptions);
			endElementNoIndent();
		}
		// The schema view is omitted when the list is null or empty.
		if (schemaView != null && schemaView.size() > 0) {
			writeStartElement("SchemaView");
			writeAttribute("version", "3");
			// write schema detail
			for (Schema s : schemaView) {
				s.writeXml(this);
			}
			writeEndElement();
		}
		
		writeEndElement();
	}
	
}
