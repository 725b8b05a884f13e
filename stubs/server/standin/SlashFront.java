package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in server: the listening socket in front of the JDK HTTP server. The app sends paths such
 * as "//BPMServlet?..." (server URL ending in "/" plus "/BPMServlet"); the JDK server reads "//x"
 * as a host name and answers 404 before any handler runs. This front makes the leading "//" of
 * the request path "/", asks for Connection: close and passes the connection through, one
 * request per connection.
 */
final class SlashFront implements Runnable {

    private final ServerSocket socket;
    private final int target;
    private final ExecutorService executor;

    SlashFront(int port, int target, ExecutorService executor) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.target = target;
        this.executor = executor;
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void start() {
        executor.execute(this);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        pass(client);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void pass(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            final InputStream in = new BufferedInputStream(c.getInputStream());
            String head = readHead(in);
            if (head == null) {
                return;
            }
            final OutputStream toServer = server.getOutputStream();
            toServer.write(rewrite(head).getBytes(StandardCharsets.ISO_8859_1));
            toServer.flush();
            // The request body, if any, follows the head as it comes.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    copy(in, toServer);
                }
            });
            copy(server.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
            // client or server went away
        }
    }

    /** The request line and headers up to the empty line, or null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                return new String(h, StandardCharsets.ISO_8859_1);
            }
            if (n > 65536) {
                return null;
            }
        }
        return null;
    }

    private static String rewrite(String head) {
        String[] lines = head.split("\r\n");
        StringBuilder sb = new StringBuilder();
        String[] request = lines[0].split(" ", 3);
        if (request.length == 3) {
            request[1] = request[1].replaceFirst("^/{2,}", "/");
            sb.append(request[0]).append(' ').append(request[1]).append(' ').append(request[2]).append("\r\n");
        } else {
            sb.append(lines[0]).append("\r\n");
        }
        for (int i = 1; i < lines.length; i++) {
            String lower = lines[i].toLowerCase();
            if (!lines[i].isEmpty() && !lower.startsWith("connection:") && !lower.startsWith("keep-alive:")) {
                sb.append(lines[i]).append("\r\n");
            }
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
    }
}
