// Stand-in of the disk SDK for this build: the disk's file server on 127.0.0.1, port
// P2PInitTask.TUTK_LISTEN_LOCAL_PORT, for GET /<disk path>[?token=<session token>].
package com.zenribex.dmsdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Needs a logged-in session. Callers add "?token=" to some URLs only, and some encode the whole
 * URL (so the "?" arrives as %3F): a token, when given, must be the session's.
 */
class DiskHttpServer implements Runnable {
    private final DMSdk sdk;
    private final ServerSocket server;

    DiskHttpServer(DMSdk sdk, int port) throws IOException {
        this.sdk = sdk;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "airdisk-http");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "airdisk-http-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String[] request = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // request headers are not needed
            }
            if (request.length < 2 || !request[0].equals("GET")) {
                status(out, "405 Method Not Allowed");
                return;
            }
            String target = decode(request[1]);
            String token = null;
            int q = target.lastIndexOf("?token=");
            if (q >= 0) {
                token = target.substring(q + "?token=".length());
                target = target.substring(0, q);
            }
            String session = sdk.token;
            if (session == null || (token != null && !token.equals(session))) {
                status(out, "403 Forbidden");
                return;
            }
            File f = sdk.map(target);
            if (f == null || !f.isFile()) {
                status(out, "404 Not Found");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Length: " + f.length() + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            try (InputStream file = new FileInputStream(f)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = file.read(buf)) > 0) out.write(buf, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void status(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** One line as bytes (one char per byte), without CR LF; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** Undoes %XX escapes; the bytes are read as UTF-8. */
    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // a lone "%"
                }
            }
            b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
