package com.welrovo.jdbc.sforce.soap.message;

public class CreateMetadataCall {
}
