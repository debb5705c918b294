package com.welrovo.jdbc.mongodb.migrate;

import com.welrovo.jdbc.mongodb.phoenix.api.AbstractPhoenixDriver;
import com.welrovo.jdbc.mongodb.phoenix.api.core.AsyncLogger;
import com.welrovo.jdbc.mongodb.phoenix.api.metadata.MetaDatabase;
import com.welrovo.jdbc.mongodb.phoenix.sql.lib.FileAccess;
import com.welrovo.jdbc.mongodb.portal.impl.props.ConfigOptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The config migration job: a version 2 map config file is rewritten as version 3 by the migrator
 * the MongoDB driver registers, keeping the old file as a backup.
 */
class ConfigMigrationTest {

    @Test
    void versionTwoConfigIsRewrittenAsVersionThree(@TempDir Path dir) throws Exception {
        Class.forName("com.welrovo.jdbc.mongodb.MongoDBDriver");
        AbstractPhoenixDriver driver = MetaDatabase.forAdapter("MongoDB");
        Files.writeString(dir.resolve("map.config"), "<Database version=\"2\"></Database>");
        ConfigOptions options = MetaDatabase.getPropertySet("MongoDB").getTemplate()
                .createProperties(driver, "", new HashMap<>());

        driver.getSchemaCacheMigrator(new FileAccess(dir.toString()), new AsyncLogger(Logger.getLogger("migrate")))
                .migrateDatabase("map.config", options, options);

        String migrated = Files.readString(dir.resolve("map.config"));
        assertTrue(migrated.contains("version=\"3\"") && migrated.contains("migrationVersion=\"2\""), migrated);
        assertTrue(Files.readString(dir.resolve("map-2.config")).contains("version=\"2\""));
    }
}
