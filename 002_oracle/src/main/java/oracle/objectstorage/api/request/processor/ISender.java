/*
 * Sends one request and gives back its response.
 */
package oracle.objectstorage.api.request.processor;

public interface ISender {
    IResponse send(ISendable sendable);
}
