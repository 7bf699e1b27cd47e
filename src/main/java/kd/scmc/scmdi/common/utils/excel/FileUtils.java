package kd.scmc.scmdi.common.utils.excel;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;

/**
 * Files the user uploads, read from the host's temporary-file cache.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The uploaded file at the URL, or null when the cache holds none (it may have expired).
     */
    public static TempFileCacheDownloadable.Content getFileContent(String url) {
        return TempFileCacheDownloadable.get(url);
    }
}
