package com.welrovo.jdbc.mongodb.phoenix.api.props;

public class RandomProps {
}
