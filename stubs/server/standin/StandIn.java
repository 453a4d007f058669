package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's server: one small program on the JDK's HTTP server, listening on
 * 127.0.0.1. It keeps its data in memory, seeded from data.json beside it (Store), and answers
 * each request from that store and the request (AppApi, one handler per request code).
 * Tests start it in-process with start(0) on a free port and point the app at appUrl() through
 * the system property ehanex.server; on its own it runs from main (see the README).
 * Beside it, the push SDK's server (PushApi) at pushUrl(), for the SDK's property apms.server.
 */
public final class StandIn {
    private final HttpServer server;
    private final AppApi app;

    private StandIn(HttpServer server, AppApi app) {
        this.server = server;
        this.app = app;
    }

    /**
     * @param port the port to listen on, 0 for a free one
     */
    public static StandIn start(int port) throws IOException {
        AppApi app = new AppApi(Store.load(), Crypto.load());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(AppApi.PATH, app);
        server.createContext(PushApi.PATH, new PushApi(app.store));
        server.createContext(Support.FILES, Support.files(app.store, server));
        server.start();
        return new StandIn(server, app);
    }

    public AppApi app() {
        return app;
    }

    /** The data the stand-in holds now, for tests to look at. */
    public Store store() {
        return app.store;
    }

    /** The address of the app's endpoint, for the app's setting ehanex.server. */
    public String appUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + AppApi.PATH;
    }

    /** The address of the push SDK's server, for the SDK's setting apms.server. */
    public String pushUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PushApi.PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running; point the app at it with -Dehanex.server=" + standIn.appUrl()
                + " -Dapms.server=" + standIn.pushUrl());
    }
}
