package com.welrovo.jdbc.db2.drda;

/**
 * A section of a package on the server, as DRDA requests name it (PKGNAMCSN): database, collection,
 * package, consistency token and section number.
 */
public class DrdaPackageName
{
    static final int PKGNAMCSN = 0x2113;
    /** Names up to this length are sent in the fixed form, padded with blanks. */
    static final int NAME_LENGTH = 18;

    public String databaseName;
    public String collectionId;
    public String packageName;
    public int sectionNumber;
    /** Eight bytes; null sends the default token. */
    public byte[] consistencyToken;

    public DrdaPackageName(String databaseName, String collectionId, String packageName, int sectionNumber,
            byte[] consistencyToken)
    {
        this.databaseName = databaseName;
        this.collectionId = collectionId;
        this.packageName = packageName;
        this.sectionNumber = sectionNumber;
        this.consistencyToken = consistencyToken;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    /**
     * Writes the PKGNAMCSN: the fixed form (three names of 18 bytes) when every name fits, else the
     * extended form, each name preceded by its length. The database is named as ACCSEC
     * named it.
     */
    public void write(DrdaCommandBuffer buffer)
    {
        // A null database is sent as 18 blanks.
        String database = databaseName == null ? "" : databaseName;
        // A null collection is sent as NULLID.
        byte[][] names = { pad(buffer.encode(database.trim()), buffer),
                pad(buffer.encode(collectionId == null ? DrdaConstants.DEFAULT_PACKAGE_COLLECTION : collectionId.trim()), buffer),
                pad(buffer.encode(packageName == null ? "" : packageName.trim()), buffer) };
        // The fixed form is used only when all three names come to exactly 18 bytes after padding.
        // One name of, say, 20 bytes sends all three with 2-byte length prefixes.
        boolean fixed = names[0].length == NAME_LENGTH && names[1].length == NAME_LENGTH && names[2].length == NAME_LENGTH;
        buffer.startObject(PKGNAMCSN);
        for (byte[] name : names)
        {
            if (!fixed)
                buffer.writeRawShort(name.length);
            buffer.writeRaw(name, 0, name.length);
        }
        // Exactly 8 bytes are written. The default token is encoded in the buffer's encoding.
        byte[] token = consistencyToken != null ? consistencyToken : buffer.encode("SYSLVL01");
        buffer.writeRaw(token, 0, 8);
        // The section number is sent as a 2-byte value.
        buffer.writeRawShort(sectionNumber);
        buffer.endObject();
    }

    private static byte[] pad(byte[] name, DrdaCommandBuffer buffer)
    {
        // A name of 18 bytes or more is returned unpadded, which is what makes write choose the
        // extended form.
        if (name.length >= NAME_LENGTH)
            return name;
        byte[] padded = java.util.Arrays.copyOf(name, NAME_LENGTH);
        // The blank is in the buffer's encoding, so the padding matches the encoded name.
        byte blank = buffer.encode(" ")[0];
        for (int i = name.length; i < NAME_LENGTH; i++)
            padded[i] = blank;
        return padded;
    }
}
