package com.welrovo.jdbc.googleanalytics4.phoenix.api;

/** The request a reader sends, as logs and retries see it. */
public class RequestContext {
    /** The method and path of the request. */
    public static class RequestInfo {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Made with the context and never replaced; callers change its fields.
     */
    private final RequestInfo requestInfo = new RequestInfo();

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }
}
