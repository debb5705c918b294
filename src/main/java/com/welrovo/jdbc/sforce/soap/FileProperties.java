package com.welrovo.jdbc.sforce.soap;

public class FileProperties {
}
