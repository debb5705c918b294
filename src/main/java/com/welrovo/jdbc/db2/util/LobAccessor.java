package com.welrovo.jdbc.db2.util;

public class LobAccessor
{
}
