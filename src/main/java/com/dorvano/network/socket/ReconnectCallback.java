/*
 * Socket.IO listener for connection-health events, with the kind fixed at construction picking the
 * handler and resolver.findFirstOr pulling the event's value out of the raw parameters. Most kinds
 * only log, using socket.describeAttempts to append the retry count; kind 1 also marks the socket
 * as connecting, kind 5 fails pending work, and kind 6 hands the event to
 * BaseSocketController.onDisconnected.
 */
package com.dorvano.network.socket;

import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import io.socket.emitter.Emitter;
import app.dispatch.Logger2;

public final class ReconnectCallback implements Emitter.Listener {

  public final BaseSocketController socket;
  public final CompositeBlock resolver;
  public final int kind;

  public ReconnectCallback(BaseSocketController socket, CompositeBlock resolver, int type) {
    this.kind = type;
    this.socket = socket;
    this.resolver = resolver;
  }

  @Override
  public final void call(Object... parameters) {
    switch (kind) {
      // recovered
      case 0: {
        // The value must be an Integer or null, else the cast throws ClassCastException; kinds 1
        // and 3 rely on the same.
        final Integer retries = (Integer) resolver.findFirstOr(parameters);
        Logger2.info(socket, "Reconnected." + socket.describeAttempts(retries));
        break;
      }
      // about to reconnect
      case 1: {
        final Integer retries = (Integer) resolver.findFirstOr(parameters);
        Logger2.warning(socket, "Network issues found: reconnecting.%s", new Object[]{socket.describeAttempts(retries)});
        socket.setConnecting(true);
        break;
      }
      // errors
      case 2: {
        // The error kinds cast the value to Exception, so a payload of another type throws
        // ClassCastException before anything is logged.
        final Exception error = (Exception) resolver.findFirstOr(parameters);
        Logger2.error(socket, "Reconnection error. [error = '%s']", new Object[]{error.getMessage()});
        break;
      }
      // starting to reconnect
      case 3: {
        final Integer retries = (Integer) resolver.findFirstOr(parameters);
        Logger2.info(socket, "Trying to reconnect." + socket.describeAttempts(retries));
        break;
      }
      // connection errors
      case 4: {
        final Exception error = (Exception) resolver.findFirstOr(parameters);
        Logger2.error(socket, "Connection error. [error = '%s']", new Object[]{error.getMessage()});
        break;
      }
      // connection timed out
      case 5:
        // The timeout arrives as a Long and is logged as milliseconds.
        final Long timeout = (Long) resolver.findFirstOr(parameters);
        Logger2.warning(socket, "Connection timed out. [timeout = %dms]", new Object[]{timeout});
        // Completes the same pending code 2 that ConnectCallback kind 1 completes as success, here
        // as a failure carrying a SOCKET_OPEN_FAILED error.
        socket.finishPending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to connect in time.", null));
        break;
      case 6:
        BaseSocketController.onDisconnected(socket, resolver, parameters);
        break;
        // generic error
      default:
        // Reached for kind 7 and above and for negative kinds.
        final Exception error = (Exception) resolver.findFirstOr(parameters);
        Logger2.error(socket, "Error. [error = '%s']", new Object[]{error.getMessage()});
        break;
    }
  }

}
