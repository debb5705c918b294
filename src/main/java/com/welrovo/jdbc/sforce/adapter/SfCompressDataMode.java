package com.welrovo.jdbc.sforce.adapter;

/**
 * Compression mode enumeration.
 *
 */
public enum SfCompressDataMode
{
  /**
   * Compress data.
   */
  COMPRESS("Compress"),
  /**
   * Compression off.
   */
  NONE("None");


  private final String label;

    
  SfCompressDataMode(String tag)
  {
    label = tag;
  }

  @Override
  public String toString()
  {
    return label;
  }


  /**
   * Used when no mode is given.
   */
  static SfCompressDataMode getDefault()
  {
    return COMPRESS; 
  }


  /**
   * Run-time parser for a String representation of an SfCompressDataMode. Uses
   * equalsIgnoreCase comparison.
   * 
   * @param mode
   *          a String representation of an SfCompressDataMode.
   * @return the specific SfCompressDataMode represented by mode, or null if
   *         mode is not a recognized SfCompressDataMode.
   */
  public static SfCompressDataMode parse(String mode)
  {
    // Matching ignores case, so "none" gives NONE. A null mode throws NullPointerException.
    SfCompressDataMode parsed = null;
    if (mode.equalsIgnoreCase(COMPRESS.toString()))
    {
      parsed = COMPRESS;
    }
    else if(mode.equalsIgnoreCase(NONE.toString()))
    {
      parsed = NONE;
    }
    return parsed;
  }

}
