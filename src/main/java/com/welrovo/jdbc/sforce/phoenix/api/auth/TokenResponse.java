package com.welrovo.jdbc.sforce.phoenix.api.auth;

public class TokenResponse {
}
