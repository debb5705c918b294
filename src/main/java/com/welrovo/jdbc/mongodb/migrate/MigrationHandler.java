/*
 * Plugs MongoDB handling into the FileMigrator framework: native schema files are rewritten by a
 * NativeSchemaWriter and database configuration files by a MongoDBConfigMigrator, each built fresh
 * for every call over the given StAX reader and writer. The type factory is fetched from the
 * driver once at construction and passed only to the configuration migrator. The scenario argument
 * is not consulted by either method.
 */
package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.adapter.MongoDBTypeFactory;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.FileMigrator;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileStore;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Converts the content of configuration and native files from V2 to V3 format.
 */
public class MigrationHandler extends FileMigrator {

	private final MongoDBTypeFactory typeFactory;

	public MigrationHandler(
			AbstractPhoenixDriver driver,
			FileStore provider,
			AsyncLogger logger) {

		super(driver, provider, logger);
		// The cast requires the driver's type factory to be a MongoDBTypeFactory; with any other
		// factory, construction fails with ClassCastException.
		this.typeFactory = (MongoDBTypeFactory) driver.getTypeFactory();
	}

	@Override
	public void writeNative(
			int scenario,
			XMLStreamReader reader,
			XMLStreamWriter writer,
			ConfigOptions options) throws XMLStreamException {

		new NativeSchemaWriter(reader, writer, logger).process();
	}

	@Override
	public void writeDatabase(
			int scenario,
			XMLStreamReader reader,
			XMLStreamWriter writer,
			ConfigOptions options,
			ConfigOptions mov) throws XMLStreamException {

		new MongoDBConfigMigrator(reader, writer, typeFactory, options, mov, logger).process();
	}
}
