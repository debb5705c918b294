package com.welrovo.jdbc.sforce.soap;

/** The properties of one metadata component (listMetadata) or the login result. */
public class FileProperties extends SoapEntity {
}
