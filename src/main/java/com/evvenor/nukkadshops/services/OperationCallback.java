package com.evvenor.nukkadshops.services;

/**
 * Reports the end of a service call: success, the server's status_code (-1 when no answer came)
 * and a message.
 */
public interface OperationCallback {
    void operationComplete(boolean success, int status, String message);
}
