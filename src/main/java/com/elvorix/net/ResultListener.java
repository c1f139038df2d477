package com.elvorix.net;

/**
 * Final result of a ResUpdateTask: {code, message, unresolved items}; code 0 is success.
 */
public interface ResultListener {
    void onResult(int code, Object[] result);
}
