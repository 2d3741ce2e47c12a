package com.yanzhenjie.nohttp;

/**
 * Stands in for NoHttp's RequestMethod: GET puts the parameters in the query, POST in a form body.
 */
public enum RequestMethod {
    GET, POST
}
