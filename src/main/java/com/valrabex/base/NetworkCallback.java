/*
 * Callbacks around a network request: before it starts, progress as read/fileSize, and the result
 * Message.
 */
package com.valrabex.base;

import android.os.Message;

public interface NetworkCallback {
    void afterConnNetwork(Message msg);
    void preConnNetwork();
    void progress(int read,int fileSize);
}
