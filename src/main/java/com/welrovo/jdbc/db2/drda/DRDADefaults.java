package com.welrovo.jdbc.db2.drda;

/**
 * The package defaults under the names the data source reads; the values are DrdaConstants'.
 */
public final class DRDADefaults
{
    private DRDADefaults()
    {
    }

    /**
     * Both fields take DrdaConstants' values, so any change belongs there.
     */
    public static final String dynamicSectionsDefault = DrdaConstants.DEFAULT_DYNAMIC_SECTIONS;
    public static final String packageCollectionDefault = DrdaConstants.DEFAULT_PACKAGE_COLLECTION;
}
