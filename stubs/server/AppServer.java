// Stands in for the app's own server (not available): one loopback port serving its HTTP front
// ends and its socket.io namespaces (through the served netty-socketio library), keeping state in
// ServerState. Started by tests and by the README's start command; the app reaches it through the
// server address setting (com.dorvano.network.utilities.URIs).
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;

public final class AppServer {

    private static AppServer running;

    private final ServerState state;
    private final int port;
    private SocketIOServer server;

    private AppServer(ServerState state, int port) {
        this.state = state;
        this.port = port;
    }

    /**
     * Starts the server with demo content on a free loopback port (once per process) and returns
     * its URL, e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start() {
        if (running == null) {
            ServerState state = new ServerState();
            state.seedDemo();
            running = new AppServer(state, freePort());
            running.open();
        }
        return running.getURL();
    }

    public static synchronized AppServer get() {
        start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public ServerState getState() {
        return state;
    }

    public String getURL() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * Drops every connection and listens again on the same port with the same state, as a server
     * restart would.
     */
    public synchronized void restart() {
        close();
        open();
    }

    private synchronized void open() {
        state.serverHosts.put("127.0.0.1", LocalDate.now().plusYears(1).toString());
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(port);
        configuration.setMaxHttpContentLength(32 * 1024 * 1024);
        configuration.setMaxFramePayloadLength(32 * 1024 * 1024);
        configuration.setHttpCompression(false);
        configuration.getSocketConfig().setReuseAddress(true);
        configuration.setWebsocketCompression(false);
        SocketIOServer socketServer = new SocketIOServer(configuration);
        SocketApi sockets = new SocketApi(state);
        sockets.bindCustomer(socketServer.addNamespace("/fecliio"));
        sockets.bindExpert(socketServer.addNamespace("/feopeio"));
        HttpApi http = new HttpApi(state, sockets, getURL());
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_ENCODER, "appHttp", http);
            }
        });
        // After a restart the old listener may still hold the port for a moment.
        for (int attempt = 0; ; attempt++) {
            try {
                socketServer.start();
                break;
            } catch (RuntimeException e) {
                if (attempt == 50) {
                    throw e;
                }
                sleep(100);
            }
        }
        server = socketServer;
    }

    private synchronized void close() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }
}
