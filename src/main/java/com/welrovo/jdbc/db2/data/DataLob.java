package com.welrovo.jdbc.db2.data;

import java.sql.SQLException;

/**
 * A LOB value the driver holds for a parameter or a column; free gives back what it holds.
 */
public interface DataLob
{
    /**
     * May throw SQLException, although LobData's override declares no checked exception.
     */
    void free() throws SQLException;
}
