package com.welrovo.jdbc.sforce.soap.structs;

public class SObjectStruct {
}
