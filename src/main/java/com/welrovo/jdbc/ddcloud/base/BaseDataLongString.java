/*
 * Holds a character value of any length and hands it out as a String or as a Reader built by the
 * base class. getCharacterStream closes the Reader it gave out last before making a new one. copy
 * gives the new value its own buffer and no Reader.
 */
package com.welrovo.jdbc.ddcloud.base;

import java.io.Reader;
import java.sql.SQLException;

/**
 * A character value of any length (LONGVARCHAR, CLOB), held in a LargeCharBuffer. Readers handed
 * out over it are closed when a new value is read in.
 */
public abstract class BaseDataLongString extends BaseDataValue
{
    public LargeCharBuffer longData;
    public boolean dataAvailable;
    /**
     * The Reader last returned by getCharacterStream; closeStreams closes it and sets it back to
     * null.
     */
    private Reader openReader;

    protected BaseDataLongString(BaseConnection connection, int type)
    {
        super(connection, type);
    }

    @Override
    public Object getObject()
    {
        if (isNull)
            return null;
        // A value that is not null but has no buffer reads as an empty string.
        return longData == null ? "" : longData.toString();
    }

    @Override
    public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
    {
        if (isNull)
            return null;
        return longData == null ? "" : longData.getString(maxLength);
    }

    @Override
    public Reader getCharacterStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
    {
        closeStreams();
        // The base class builds the Reader over getString, so maxLength counts characters.
        openReader = super.getCharacterStream(maxLength, connection, exceptions);
        return openReader;
    }

    public void closeStreams()
    {
        if (openReader != null) {
            try {
                openReader.close();
            }
            catch (java.io.IOException e) {
                // a StringReader does not fail to close
            }
            openReader = null;
        }
    }

    @Override
    public BaseDataValue copy() throws SQLException
    {
        BaseDataLongString copy = (BaseDataLongString) super.copy();
        if (longData != null) {
            String s = longData.toString();
            // The shallow clone would share the buffer, so the copy is given its own, filled from
            // the text.
            copy.longData = new LargeCharBuffer(s.length(), null);
            copy.longData.write(0, s.toCharArray(), 0, s.length());
        }
        // The clone shares the Reader field; clearing it keeps the copy's closeStreams from
        // closing this value's Reader.
        copy.openReader = null;
        return copy;
    }
}
