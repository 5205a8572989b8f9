/*
 * Holds the HttpMethod enum; HttpUtils_2 uses each constant's name directly as the HTTP request
 * method.
 */
package cn.briberia.common.http.client;

/**
 * 请求方式
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
