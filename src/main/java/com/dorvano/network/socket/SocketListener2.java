/*
 * Callback that receives a parsed socket event with its manager and result.
 */
package com.dorvano.network.socket;

public interface SocketListener2 {

    void onEvent(SocketManager manager, SocketEvent type, SocketResult result);
}
