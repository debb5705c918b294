/*
 * Builds REST table metadata from a JSON config. load reads the URL with Jackson, rejects a
 * version other than the one the MetaDataBase expects, and copies any databaseVersion and baseUri
 * into that MetaDataBase. It then adds one RestMetaObject per table, with its RestFields, to the
 * package. The MetaDataBase is shared across loads, so each config that sets these values
 * overwrites them.
 */
package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.Errors;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaPackage;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.CoreUtils;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.HttpMethod;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.zephyr.RestPath;

/**
 * Reads a REST config (JSON): {"version":n, "baseUri":host, "tables":[{"name", "type" (TABLE or
 * VIEW), "paths":[{"method","path"}], "rows": path of the row array, "paging":{"totalCountPath",
 * "offset", "limit", "maxPageSize"}, "fields":[{"name","type","kind","default","path"}]}]}.
 */
public class RestLoader {
    private final MetaDataBase metaData;

    public RestLoader(MetaDataBase metaData) {
        this.metaData = metaData;
    }

    public void load(URL url, MetaPackage metaPackage) {
        JsonNode root;
        // Open or read failures are rethrown through Errors.wrap, and try-with-resources closes
        // the stream either way.
        try (InputStream in = url.openStream()) {
            root = CoreUtils.OBJECT_MAPPER.readTree(in);
        } catch (IOException e) {
            throw Errors.wrap(e);
        }
        // A missing version reads as -1, which fails the check unless -1 is expected.
        int version = root.path("version").asInt(-1);
        if (version != metaData.getExpectedVersion())
            throw Errors.create(Errors.GENERAL, new Object[]{"REST config version " + version + " where " + metaData.getExpectedVersion() + " is expected", url});
        if (root.hasNonNull("databaseVersion"))
            metaData.setDatabaseVersion(root.get("databaseVersion").asText());
        if (root.hasNonNull("baseUri"))
            metaData.setBaseUri(root.get("baseUri").asText());
        for (JsonNode table : root.path("tables")) {
            RestMetaObject object = new RestMetaObject(metaPackage, table.path("name").asText());
            // Type defaults to TABLE; valueOf throws IllegalArgumentException for any name that is
            // not exactly a TableType constant.
            object.setTableType(TableType.valueOf(table.path("type").asText("TABLE")));
            List<RestPath> paths = new ArrayList<>();
            for (JsonNode p : table.path("paths"))
                paths.add(new RestPath(HttpMethod.valueOf(p.path("method").asText("GET")), p.path("path").asText()));
            // A table without paths gets an empty array, not null.
            object.setPaths(paths.toArray(new RestPath[0]));
            if (table.hasNonNull("rows"))
                object.setRowsPath(table.get("rows").asText());
            JsonNode paging = table.get("paging");
            if (paging != null) {
                // Missing paging members stay null and maxPageSize stays 0; without a paging
                // object, neither is set.
                object.setPagingInfo(new PagingInfo(paging.path("totalCountPath").asText(null), paging.path("offset").asText(null), paging.path("limit").asText(null)));
                object.setMaximumPageSize(paging.path("maxPageSize").asInt(0));
            }
            for (JsonNode f : table.path("fields")) {
                // Each field defaults to varchar with null kind, default and path, so its path
                // falls back to its name.
                RestField field = new RestField(object, f.path("type").asText("varchar"));
                field.setName(f.path("name").asText());
                field.setKind(f.path("kind").asText(null));
                field.setDefaultValue(f.path("default").asText(null));
                field.setPath(f.path("path").asText(null));
                object.addField(field);
            }
            metaPackage.addMetaObject(object);
        }
    }
}
