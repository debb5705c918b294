package com.welrovo.jdbc.db2.data;

public class LobData
{
}
