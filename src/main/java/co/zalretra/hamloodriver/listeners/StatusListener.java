/*
 * Single callback that hands the implementer an OrderEventHandler.ConnectionState value.
 */
package co.zalretra.hamloodriver.listeners;

import co.zalretra.hamloodriver.socket.OrderEventHandler;

public interface StatusListener {
    public void onStatusLoaded(OrderEventHandler.ConnectionState connectionState);
}
