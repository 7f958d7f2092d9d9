/*
 * The HTTP methods a request builder can send.
 */
package oracle.objectstorage.api.request;

public enum Method {
    get,
    put,
    post,
    delete,
    head
}
