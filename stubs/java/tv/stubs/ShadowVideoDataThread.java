package tv.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import tv.elvelio.VideoDataThread;

/**
 * Robolectric shadow standing in for the absent native library video_thread_lib behind
 * VideoDataThread: a worker thread fetches the url given to loadDataFromUrl and reports FIRST_DATA
 * and PLAYING (or SOURCE_LOST) through changeStatus. In HTTP mode (type 1) the fetched bytes are
 * served to any GET on a local port (getHttpPort); in buffer mode (type 0) they are only kept.
 * stop reports PAUSE, stopThreadAndDestroy reports STOP and closes the port.
 */
@Implements(VideoDataThread.class)
public class ShadowVideoDataThread {
    private static final AtomicLong counter = new AtomicLong();
    private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    @RealObject
    private VideoDataThread realThread;

    /** The engine of the last nCreate on this object. */
    private volatile Engine current;

    /** Replaces the library load, so that VideoDataThread takes its native branches. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(VideoDataThread.class, "libraryLoaded", true);
    }

    /**
     * Stops the engines that an earlier test's app left running, without reporting to it: their
     * ports close and their workers end.
     */
    public static void reset() {
        for (Engine e : engines.values()) {
            e.owner.setListener(null);
            e.running = false;
            e.restart();
            e.closeServer();
            if (e.worker != null) {
                e.worker.interrupt();
                try {
                    e.worker.join(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Implementation
    protected long nCreate(Object context) {
        long handle = counter.incrementAndGet();
        current = new Engine(realThread, handle);
        engines.put(handle, current);
        return handle;
    }

    @Implementation
    protected void nSetParam(String param, String value, long handle) {
        engine(handle).params.put(param, value);
    }

    /**
     * Type 1 opens the local HTTP port (listenPort, 0 = any free port); type 0 closes it.
     */
    @Implementation
    protected void nSetTypeOfDataGetting(int typeOfGetting, int listenPort, long handle) {
        Engine e = engine(handle);
        e.closeServer();
        if (typeOfGetting == VideoDataThread.PUT_DATA_IN_HTTP_SERVER)
            e.openServer(listenPort);
    }

    @Implementation
    protected void nRunThread(long handle) {
        engine(handle).startWorker();
    }

    @Implementation
    protected void nLoadDataFromUrl(String url, long handle) {
        Engine e = engine(handle);
        int gen = e.restart();
        e.post(() -> e.fetch(url, gen));
    }

    @Implementation
    protected void nStop(long handle) {
        Engine e = engine(handle);
        e.restart();
        e.post(() -> e.report(VideoDataThread.PAUSE_STATE));
    }

    @Implementation
    protected void nStopThreadAndDestroy(long handle) {
        Engine e = engines.remove(handle);
        if (e == null)
            return;
        e.restart();
        e.closeServer();
        if (e.worker == null) {
            e.report(VideoDataThread.STOP_STATE);
            return;
        }
        e.post(() -> {
            e.running = false;
            e.report(VideoDataThread.STOP_STATE);
        });
    }

    @Implementation
    protected int nGetHttpPort(long handle) {
        ServerSocket s = engine(handle).server;
        return s != null ? s.getLocalPort() : 0;
    }

    /** The url last given to loadDataFromUrl, or null. */
    public String getLoadedUrl() {
        return current != null ? current.url : null;
    }

    private static Engine engine(long handle) {
        Engine e = engines.get(handle);
        if (e == null)
            throw new IllegalStateException("No data thread with handle " + handle);
        return e;
    }

    /** The state behind one handle: its worker, its local port and the fetched bytes. */
    private static class Engine {
        final VideoDataThread owner;
        final long handle;
        final Map<String, String> params = new ConcurrentHashMap<>();
        final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        final Object lock = new Object();
        volatile ServerSocket server;
        volatile Thread worker;
        volatile boolean running;
        /** Raised by stop, destroy and each new url, so that an older fetch ends quietly. */
        volatile int generation;
        volatile HttpURLConnection connection;
        volatile String url;
        byte[] data = new byte[0];
        boolean complete;

        Engine(VideoDataThread owner, long handle) {
            this.owner = owner;
            this.handle = handle;
        }

        void startWorker() {
            if (worker != null)
                return;
            running = true;
            worker = new Thread(this::work, "VideoDataThread-" + handle);
            worker.setDaemon(true);
            worker.start();
        }

        /** Queues the task for the worker (started or not yet), or runs it at once after it ended. */
        void post(Runnable task) {
            if (worker == null || running)
                tasks.add(task);
            else
                task.run();
        }

        void work() {
            while (running) {
                try {
                    Runnable task = tasks.poll(100, TimeUnit.MILLISECONDS);
                    if (task != null)
                        task.run();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        void report(int state) {
            owner.changeStatus(state);
        }

        /** Aborts the current fetch and clears the data; returns the new generation. */
        int restart() {
            int gen;
            synchronized (lock) {
                gen = ++generation;
                data = new byte[0];
                complete = false;
            }
            HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
            return gen;
        }

        /** Reads the whole url; FIRST_DATA and PLAYING on the first bytes, SOURCE_LOST on failure. */
        void fetch(String address, int gen) {
            if (gen != generation)
                return;
            url = address;
            boolean first = true;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                connection = c;
                if (c.getResponseCode() != 200)
                    throw new IOException("HTTP " + c.getResponseCode());
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (!append(buf, n, gen))
                            return;
                        if (first) {
                            first = false;
                            report(VideoDataThread.FIRST_DATA);
                            report(VideoDataThread.PLAYING_STATE);
                        }
                    }
                }
                if (first)
                    throw new IOException("Empty stream");
            } catch (IOException | RuntimeException e) {
                if (gen == generation)
                    report(VideoDataThread.SOURCE_LOST_STATE);
            } finally {
                connection = null;
                synchronized (lock) {
                    if (gen == generation)
                        complete = true;
                    lock.notifyAll();
                }
            }
        }

        /** Adds the bytes unless a newer generation began; returns false then. */
        boolean append(byte[] buf, int n, int gen) {
            synchronized (lock) {
                if (gen != generation)
                    return false;
                byte[] more = new byte[data.length + n];
                System.arraycopy(data, 0, more, 0, data.length);
                System.arraycopy(buf, 0, more, data.length, n);
                data = more;
                return true;
            }
        }

        void openServer(int port) {
            try {
                ServerSocket s = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                server = s;
                Thread t = new Thread(() -> accept(s), "VideoDataThread-http-" + handle);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                throw new IllegalStateException("Can't open the data port", e);
            }
        }

        void closeServer() {
            ServerSocket s = server;
            server = null;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        void accept(ServerSocket s) {
            while (!s.isClosed()) {
                try {
                    Socket client = s.accept();
                    Thread t = new Thread(() -> serve(client), "VideoDataThread-client-" + handle);
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        /**
         * Answers one request with the current stream: waits up to 5 s for its fetch to end, then
         * sends 200 and the bytes, or 503 when there are none.
         */
        void serve(Socket client) {
            try (Socket c = client) {
                InputStream in = c.getInputStream();
                // Skips the request up to its blank line; any method and path get the stream.
                int last4 = 0;
                int b;
                while ((b = in.read()) >= 0) {
                    last4 = (last4 << 8) | b;
                    if (last4 == 0x0d0a0d0a || (last4 & 0xffff) == 0x0a0a)
                        break;
                }
                byte[] body;
                synchronized (lock) {
                    long end = System.currentTimeMillis() + 5000;
                    while (!complete && System.currentTimeMillis() < end)
                        lock.wait(100);
                    body = data;
                }
                String head = body.length > 0
                        ? "HTTP/1.1 200 OK\r\nContent-Type: video/mp2t\r\nContent-Length: " + body.length
                        : "HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0";
                OutputStream out = c.getOutputStream();
                out.write((head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException | InterruptedException ignored) {
            }
        }
    }
}
