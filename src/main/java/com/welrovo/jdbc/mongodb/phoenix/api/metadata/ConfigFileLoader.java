package com.welrovo.jdbc.mongodb.phoenix.api.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.ErrorFactory2;
import com.welrovo.jdbc.mongodb.phoenix.api.io.AbstractSqlExecutor;
import com.welrovo.jdbc.mongodb.phoenix.api.io.SchemaToolFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.io.XmlErrors;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

/**
 * Reads a .config file.
 * 
 */
public class ConfigFileLoader extends MetaElement implements ConfigIo {
	
	/**
	 * Loads a config file.
	 * 
	 * @param db
	 *            the meta database to fill
	 * @param fileStore
	 *            the file store
	 * @param driver
	 *            the JDBC driver
	 * @param userName
	 *            the current user name
	 * @param useMap
	 *            the map database handling flag
	 * @param providerOptions
	 *            the provider options
	 * @param sessionOptions
	 *            the session options
	 */
	public static void load(MetaDatabase db, FileStore fileStore, AbstractPhoenixDriver driver,
			String userName, boolean useMap, ConfigOptions providerOptions, ConfigOptions sessionOptions) {
		
		if (db.logBuilder.isFineLoggable()) {
			db.logBuilder.startLogMessage();
			// The value logged is the negation of useMap.
			db.logBuilder.addLogPair("usemap", !useMap);
			db.logBuilder.addLogPair("Attaching to database", db.configFileName);
			db.logBuilder.addText(")|( Reading .config");
			db.logBuilder.log(Level.FINE, "MetaDatabase.loadConfigFile");
			
		}
		
		// Starts from empty schema and user maps so a reload does not keep entries from a previous
		// read.
		db.schemaList.clear();
		db.schemasByName.clear();
		
		// migrate the schema cache first when enabled
		if (providerOptions.getBoolean("EnableSchemaMigration")) {
			FileMigrator migrator = driver.getSchemaCacheMigrator(fileStore, db.logBuilder);
			try {
				// Migration runs before the file is opened, so the parser sees the migrated
				// content.
				migrator.migrateDatabase(db.configFileName, providerOptions, sessionOptions);
			}
			catch (IOException e) {
				throw ErrorFactory2.ioException(e);
			}
		}
		
		try {
			InputStream is = fileStore.getInputStream(db.configFileName);
			XMLInputFactory inputFactory = AbstractSqlExecutor.newXMLInputFactoryInstance();
			try {
				XMLStreamReader xml = inputFactory.createXMLStreamReader(is, "UTF-8");
				
				// Only the root element is handled here; it must be Database, and its nested
				// content is consumed by readEntries.
				for (int ptype = xml.next(); ptype != XMLStreamReader.END_DOCUMENT; ptype = xml.next()) {
					switch (ptype) {
					case XMLStreamReader.START_ELEMENT:
						requireElement(xml, "Database");
						
						int version = getAttributeValue(xml, null, "version", 0);
						// When no migration version is given, it defaults to the file version.
						int migrationVersion = getAttributeValue(xml, null, "migrationVersion", version);
						
						db.setVersion(version);
						db.setMigrationVersion(migrationVersion);
						
						// Only version 3 is accepted, though readEntries still branches on
						// versions 1 and 2.
						if (version != 3)
							throw ErrorFactory2.badFileVersionNumber(db.configFileName, version, 3);
						
						readEntries(db, xml, driver, userName, version, useMap);
						break;
					}
				}
				xml.close();
			}
			catch (XMLStreamException e) {
				throw XmlErrors.xmlStreamError(e);
			}
			is.close();
		}
		catch (FileNotFoundException e) {
			throw ErrorFactory2.newException(null, e, 467,
					new Object[] { db.configFileName });
		}
		catch (IOException e) {
			throw ErrorFactory2.newException(null, e, 452,
					new Object[] { db.configFileName });
		}
		
		return;
	}
	
	/**
	 * Reads Map and User tags and possible Schema v1 structures
	 * 
	 * Also supports schema data version 1, with the "Schema" tag but ignoring
	 * the local version of that.
	 * 
	 * @param xml
	 *            the XML stream reader
	 * @param factory
	 *            the SchemaToolFactory passed to the map info
	 * @param userName
	 *            the name of the current user, or null to add no extra user
	 * @throws XMLStreamException
	 */
	private static void readEntries(MetaDatabase db, XMLStreamReader xml, SchemaToolFactory factory,
			String userName, int version, boolean useMap) throws XMLStreamException
																	{
		
		UserMetadata anyUser = null;
		
		
		// Reads children until the closing tag of the current element, relying on each child
		// reader to consume its own end tag.
		for (int ptype = xml.next(); ptype != XMLStreamReader.END_ELEMENT; ptype = xml.next()) {
			switch (ptype) {
			case XMLStreamReader.START_ELEMENT: {
				String subtag = xml.getLocalName();
				
				if (subtag.equals("User")) {
					// add to the user map
					UserMetadata user = new UserMetadata();
					user.initializeFromXml(db, xml);
					// A repeated user name replaces the earlier entry, but the first user read
					// stays the template.
					db.schemasByName.put(user.getName(), user);
					if (anyUser == null)
						anyUser = user;
					
				} else if (version > 1 && subtag.equals("Map")) {
					db.adapter = new MetaMapInfo();
					db.adapter.initialize(db, xml, factory);
					
				} else if (version == 1 && subtag.equals("Schema")) {
					// a non-local schema holds the map
					String schemaType = xml.getAttributeValue(null, "type");
					if (!schemaType.equals("local"))
					{
						db.adapter = new MetaMapInfo();
						db.adapter.initialize(db, xml, factory);
					}
					
				} else if (xml.getLocalName().equals("MapDatabase")) {
					if (useMap)
						MapDatabaseIo.readInto(xml, db);
					else
						db.mapDatabaseIo = MapDatabaseIo.parse(xml, db);
				}
				
				break;
			}
			}
		}
		
		// A connecting user missing from the file gets the first user's default schema and schema
		// list; with no users in the file, none is added.
		if (userName != null && anyUser != null) {
			if (db.schemasByName.get(userName) == null) {
				// add the user the driver was connected as
				// to the map, using the first user found
				UserMetadata user = new UserMetadata();
				user.setDefaultSchema(anyUser.getDefaultSchema());
				user.setSchemas(anyUser.getSchemas());
				user.name = userName;
				db.schemasByName.put(userName, user);
			}
		}
		
		Collection<UserMetadata> values = db.schemasByName.values();
		// The array is rebuilt from the map, so it includes the user added above.
		db.schemas = new UserMetadata[values.size()];
		values.toArray(db.schemas);
	}
}
