package com.welrovo.jdbc.mongodb.util;

import java.util.Properties;
import java.util.Vector;

/**
 * Keeps one CharsetConverter instance per codec name.
 */
public class CodecCache
{

	Vector entries;

	Properties properties;


	/**
	 * @param init the initial number of codecs we expect to need
	 * @param propertyGroup properties passed on when creating converters
	 */
	public CodecCache(int init, Properties propertyGroup)
	{
		entries = new Vector(init);
		properties = propertyGroup;
	}


	/**
	 * Return an instance of the specified character set converter.
	 * <p>
	 * @param codecName The name of the codec of interest.
	 */
	public CharsetConverter getCodec(String codecName)
	throws DataException
	{
		// A linear scan, suited to the few codecs a connection uses. Entries are never removed.
		for (int i=0; i<entries.size(); i++)
		{
			CodecEntry ce = (CodecEntry)entries.elementAt(i);
			// Names match exactly and case-sensitively, so spellings that differ only in case get
			// separate converters.
			if (codecName.compareTo(ce.name) == 0) 
			{
				return ce.codec;
			}
		}
		// A failed creation is not cached, so a later call with the same name tries again.
		CharsetConverter rv = CharsetConverter.createConverter(codecName, properties);
		if (rv == null)
		{
			return null;
		}

		CodecEntry nce = new CodecEntry();
		nce.name = codecName;
		nce.codec = rv;
		entries.addElement(nce);

		return rv;
	}


	/**
	 * Resets the buffers of every cached converter.
	 */
	public void reset()
	{
		int i = 0;
		for (i=0; i<entries.size(); i++)
		{
			CodecEntry cs = (CodecEntry)entries.elementAt(i);
			// Only clears internal buffers; cached instances stay in place and are reused.
			cs.codec.resetBuffers();
		}
	}


	/**
	 * <code>CodecEntry</code> maps a codec name to an instance 
	 * of the specified codec.
	 *
	 */
	private class CodecEntry
	{
		String name;
		CharsetConverter codec;
	}
}
