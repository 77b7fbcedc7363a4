// Stand-in of xUtils 2 HTTP: the request methods, for running without the library
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** The HTTP methods HttpUtils.send accepts. */
    public enum HttpMethod {
        /**
         * xUtils also has HEAD, OPTIONS, TRACE and others; this stub has only these four.
         */
        GET, POST, PUT, DELETE
    }
}
