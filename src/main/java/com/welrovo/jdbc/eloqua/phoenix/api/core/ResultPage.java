/*
 * A Page with no added behaviour: the constructor passes its session, reader, request and type
 * straight to Page, which sends the request on first read.
 */
package com.welrovo.jdbc.eloqua.phoenix.api.core;

import com.welrovo.jdbc.eloqua.phoenix.api.RowReader;
import com.welrovo.jdbc.eloqua.phoenix.api.Session;
import org.apache.http.client.methods.HttpRequestBase;

public class ResultPage extends Page {
	public ResultPage(Session session, RowReader reader, HttpRequestBase request, ResponseType type) {
		super(session, reader, request, type);
	}
}
