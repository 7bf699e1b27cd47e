// Stand-in for the host: the temporary-file cache, kept in memory: files put in it are reached by URL.
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TempFileCacheDownloadable {

    private static final Map<String, Content> FILES = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TempFileCacheDownloadable() {
    }

    /** Puts the file in the cache and returns its URL. */
    public static String saveAsUrl(String name, InputStream in) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = "tempfile/" + COUNT.incrementAndGet() + "/" + name;
        FILES.put(url, new Content(bytes.toByteArray()));
        return url;
    }

    /** The file at the URL, or null when the cache holds none. */
    public static Content get(String url) {
        return FILES.get(url);
    }

    /** A cached file's bytes. */
    public static class Content {
        private final byte[] bytes;

        Content(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
