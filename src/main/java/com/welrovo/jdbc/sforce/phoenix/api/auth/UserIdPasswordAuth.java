package com.welrovo.jdbc.sforce.phoenix.api.auth;

public abstract class UserIdPasswordAuth {
}
