/*
 * Declares the counters an engine keeps: web service calls, raised with a pagination flag, a fetch
 * count grown by added amounts, and order-by, skip and limit counts that can go up and down. The
 * two total counts can only be read here.
 */
package com.welrovo.jdbc.mongodb.phoenix.api.io;

public interface SqlEngine {

    int getWebServiceCallCount();

    void incrementWebServiceCallCount(boolean paginationFlag);

    void setWebServiceCallCount(int count);

    int getTotalWebServiceCallCount();

    int getTotalRestCallCount();

    long getWebServiceFetchCount();

    void addWebServiceFetchCount(int count);

    void setWebServiceFetchCount(long count);

    int getWebServiceOrderByCount();

    void incrementWebServiceOrderByCount();

    void decrementWebServiceOrderByCount();

    void setWebServiceOrderByCount(int count);

    int getWebServiceSkipCount();

    void incrementWebServiceSkipCount();

    void decrementWebServiceSkipCount();

    void setWebServiceSkipCount(int count);

    int getWebServiceLimitCount();

    void incrementWebServiceLimitCount();

    void decrementWebServiceLimitCount();

    void setWebServiceLimitCount(int count);

}
