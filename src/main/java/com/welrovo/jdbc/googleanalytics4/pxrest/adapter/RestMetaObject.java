package com.welrovo.jdbc.googleanalytics4.pxrest.adapter;

import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaObjectBase;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.MetaPackage;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.core.PagingInfo;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.metadata.TableType;
import com.welrovo.jdbc.googleanalytics4.phoenix.api.zephyr.RestPath;

/**
 * A table of the REST config: the paths of its requests, where its rows are in a response, and
 * how it pages. A view made over another table takes that table's requests.
 */
public class RestMetaObject extends MetaObjectBase {
    private RestPath[] paths;
    private String rowsPath;
    private PagingInfo pagingInfo;
    private int maximumPageSize;
    /**
     * Null for a table. For a view, this is the table whose requests it uses.
     */
    private final RestMetaObject dataObject;

    public RestMetaObject(MetaPackage metaPackage, String name) {
        super(metaPackage);
        setName(name);
        this.dataObject = null;
    }

    /**
     * Makes a view over dataObject, copying its request settings as they stand now. dataObject
     * must not be null.
     */
    public RestMetaObject(MetaPackage metaPackage, String name, RestMetaObject dataObject) {
        super(metaPackage);
        setName(name);
        this.dataObject = dataObject;
        setTableType(TableType.VIEW);
        // The paths array is shared with the data table, not copied.
        this.paths = dataObject.paths;
        this.rowsPath = dataObject.rowsPath;
        this.pagingInfo = dataObject.pagingInfo;
        this.maximumPageSize = dataObject.maximumPageSize;
    }

    /** Readies the table for a session's requests: a view takes its data table's requests as they are now. */
    public void postInitialize(QueryContext session) {
        // Only a view whose paths are still null takes them here. A view whose paths were already
        // copied or set keeps its own.
        if (dataObject != null && paths == null) {
            paths = dataObject.getPaths();
            rowsPath = dataObject.getRowsPath();
            pagingInfo = dataObject.getPagingInfo();
            maximumPageSize = dataObject.getMaximumPageSize();
        }
    }

    public RestMetaObject getDataObject() {
        return dataObject;
    }

    public RestPath[] getPaths() {
        return paths;
    }

    public void setPaths(RestPath[] paths) {
        this.paths = paths;
    }

    public String getRowsPath() {
        return rowsPath;
    }

    public void setRowsPath(String rowsPath) {
        this.rowsPath = rowsPath;
    }

    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    public void setPagingInfo(PagingInfo pagingInfo) {
        this.pagingInfo = pagingInfo;
    }

    public int getMaximumPageSize() {
        return maximumPageSize;
    }

    public void setMaximumPageSize(int maximumPageSize) {
        this.maximumPageSize = maximumPageSize;
    }
}
