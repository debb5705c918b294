/*
 * Collects catalog names in insertion order and turns them into a one-column Rows result, whose
 * column layout comes from ConnectionSettings.columns. getCatalogs hands out the live list, not a
 * copy.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog names, as getCatalogs lists them.
 */
public class CatalogResult
{
    private final List<String> catalogs = new ArrayList<>();

    public void addCatalog(String catalog)
    {
        catalogs.add(catalog);
    }

    public List<String> getCatalogs()
    {
        return catalogs;
    }

    ExceptionFactory.Rows toRows(String[] layout)
    {
        ExceptionFactory.Rows rows = new ExceptionFactory.Rows(ConnectionSettings.columns(layout));
        for (String catalog : catalogs)
            rows.addRow((Object) catalog);
        return rows;
    }
}
