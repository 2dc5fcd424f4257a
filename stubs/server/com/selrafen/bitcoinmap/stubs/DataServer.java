/*
 * Stand-in for the app's data server, which can't be had here. It serves one data file on
 * loopback to the POST (or GET) that UpdateDialog sends, with a Content-Length, as the real
 * server would. Run alone it serves stubs/server/bitcoin.json on port 8089 (or the given port)
 * until it is stopped.
 */
package com.selrafen.bitcoinmap.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DataServer {
    private final HttpServer mServer;
    private volatile byte[] mData;

    /** Starts serving the file's bytes on 127.0.0.1; port 0 picks a free one. */
    public DataServer(Path data, int port) throws IOException {
        mData = Files.readAllBytes(data);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = mData;
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** The address to put in the app's pref_key_data_url setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/bitcoin.json";
    }

    /** Serves other data from now on. */
    public void setData(byte[] data) {
        mData = data;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        DataServer server = new DataServer(Paths.get("stubs/server/bitcoin.json"), port);
        System.out.println("Serving " + server.url());
    }
}
