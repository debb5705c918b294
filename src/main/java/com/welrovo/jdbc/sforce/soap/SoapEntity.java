package com.welrovo.jdbc.sforce.soap;

/** An entity of the metadata API (a save result, a read record). */
public class SoapEntity extends MetadataInfo {
}
