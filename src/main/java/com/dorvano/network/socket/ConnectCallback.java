/*
 * Socket.IO listener whose kind, fixed at construction, picks its reaction: 0 delegates to
 * BaseSocketController.onReconnectFailed, 1 logs, clears the connecting flag and completes pending
 * work with code 2 as success, any other kind only logs.
 */
package com.dorvano.network.socket;

import io.socket.emitter.Emitter;
import app.dispatch.Logger2;

public final class ConnectCallback implements Emitter.Listener {

  public final BaseSocketController socket;
  public final int kind;

  public ConnectCallback(BaseSocketController socket, int type) {
    this.kind = type;
    this.socket = socket;
  }

  @Override
  public final void call(Object... parameters) {
    switch (kind) {
      case 0:
        BaseSocketController.onReconnectFailed(socket);
        return;
      case 1:
        Logger2.info(socket, "Connected.");
        socket.setConnecting(false);
        socket.finishPending(2, true, null);
        return;
      // trying to connect
      default:
        Logger2.info(socket, "Connecting.");
    }

  }

}
