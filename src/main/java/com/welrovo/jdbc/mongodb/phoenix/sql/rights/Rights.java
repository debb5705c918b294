package com.welrovo.jdbc.mongodb.phoenix.sql.rights;

import com.welrovo.jdbc.mongodb.phoenix.sql.SchemaManager;

/**
 * The user a session runs as: its name, whether it is the administrator, and the schema its
 * sessions start in.
 */
public class Rights extends GrantedRights {

    /**
     * This is not final: setDefaultSchema replaces it, so later sessions may start in another
     * schema than the one given here.
     */
    private SchemaManager.Schema defaultSchema;
    /**
     * This is fixed at construction, unlike the default schema.
     */
    private final boolean schemaAware;

    public Rights(String name, boolean admin, SchemaManager.Schema defaultSchema, boolean schemaAware) {
        super(name, admin);
        this.defaultSchema = defaultSchema;
        this.schemaAware = schemaAware;
    }

    public SchemaManager.Schema getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(SchemaManager.Schema schema) {
        this.defaultSchema = schema;
    }

    /** whether names are resolved against the user's schemas */
    public boolean isSchemaAware() {
        return schemaAware;
    }

    /** the user's rights are held in no cache, so there is nothing to write out */
    public void flush() {
    }
}
