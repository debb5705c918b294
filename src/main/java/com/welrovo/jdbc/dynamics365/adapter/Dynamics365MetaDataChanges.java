/*
 * Mutable holder for a server version stamp, flags for changed and deleted entity metadata, and
 * raw response bytes. The fields start as null or false, and the setters store what they are
 * given, the byte array by reference.
 */
package com.welrovo.jdbc.dynamics365.adapter;

public class Dynamics365MetaDataChanges {

    private String serverVersionStamp = null;

    public String getServerVersionStamp() {
        return serverVersionStamp;
    }

    public void setServerVersionStamp(String serverVersionStamp) {
        this.serverVersionStamp = serverVersionStamp;
    }

    private boolean entityMetadataChanged;

    public void setEntityMetadataChanged(boolean changed) {
        this.entityMetadataChanged = changed;
    }

    public boolean isEntityMetadataChanged() {
        return entityMetadataChanged;
    }

    private boolean entityMetadataDeleted;

    public void setEntityMetadataDeleted(boolean deleted) {
        this.entityMetadataDeleted = deleted;
    }

    public boolean isEntityMetadataDeleted() {
        return entityMetadataDeleted;
    }

    private byte[] rawResponseBytes;

    public byte[] getRawResponseBytes() {
        return rawResponseBytes;
    }

    public void setRawResponseBytes(byte[] rawResponseBytes) {
        this.rawResponseBytes = rawResponseBytes;
    }

}
