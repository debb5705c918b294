package com.welrovo.jdbcx.sforce.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The open result sets of a logical connection, closed together when it is handed back. */
public class ResultSetHolder {
    private final List<ResultSet> open = new ArrayList<>();

    public synchronized void add(ResultSet rs) {
        open.add(rs);
    }

    public synchronized void closeAll() throws SQLException {
        for (ResultSet rs : open) {
            rs.close();
        }
        open.clear();
    }
}
