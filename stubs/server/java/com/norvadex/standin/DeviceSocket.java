// Stand-in for the device socket server: hands out client ids and command tokens and pushes device frames.
package com.norvadex.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSocket {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static class Conn {
        final Socket socket;
        final String clientId;
        volatile String token;

        Conn(Socket socket, String clientId) {
            this.socket = socket;
            this.clientId = clientId;
        }
    }

    private final ServerSocket server;
    private final Map<String, Conn> byClient = new ConcurrentHashMap<>();
    private final Map<String, Conn> byUser = new ConcurrentHashMap<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(DeviceSocket::daemon);

    DeviceSocket(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                Conn conn = new Conn(socket, State.random(CHARS, 20));
                byClient.put(conn.clientId, conn);
                send(conn, "client_id:" + conn.clientId);
                daemon(() -> drain(conn)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void drain(Conn conn) {
        try {
            InputStream in = conn.socket.getInputStream();
            byte[] buf = new byte[256];
            while (in.read(buf) >= 0) {
                continue;
            }
        } catch (IOException ignored) {
        }
        close(conn);
    }

    private void close(Conn conn) {
        byClient.remove(conn.clientId);
        byUser.values().remove(conn);
        try {
            conn.socket.close();
        } catch (IOException ignored) {
        }
    }

    String tie(String clientId, String userId) throws Api.Fail {
        Conn conn = clientId == null ? null : byClient.get(clientId);
        if (conn == null) {
            throw new Api.Fail("400", "设备通讯未连接");
        }
        conn.token = State.random(CHARS, 16);
        byUser.put(userId, conn);
        send(conn, "<a&" + conn.token + "#");
        return conn.token;
    }

    public String commandToken(String userId) {
        Conn conn = byUser.get(userId);
        return conn == null ? null : conn.token;
    }

    public void drop(String userId) {
        Conn conn = byUser.get(userId);
        if (conn != null) {
            close(conn);
        }
    }

    public boolean push(String userId, String mark, String sn, String boxCode, String cookTime) {
        Conn conn = byUser.get(userId);
        if (conn == null) {
            return false;
        }
        StringBuilder frame = new StringBuilder("<").append(mark).append('&').append(conn.token);
        for (String field : new String[]{sn, boxCode, cookTime}) {
            if (field != null) {
                frame.append('&').append(field);
            }
        }
        send(conn, frame.append('#').toString());
        return true;
    }

    private void send(Conn conn, String frame) {
        writer.execute(() -> {
            try {
                OutputStream out = conn.socket.getOutputStream();
                out.write(frame.getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(100);
            } catch (IOException e) {
                close(conn);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn conn : byClient.values()) {
            close(conn);
        }
        writer.shutdownNow();
    }

    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run, "device-socket");
        thread.setDaemon(true);
        return thread;
    }
}
