package com.welrovo.jdbc.oracleservicecloud.phoenix.sql.types;

public class AttachmentData {
}
