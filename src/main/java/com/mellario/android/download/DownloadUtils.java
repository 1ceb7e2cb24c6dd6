package com.mellario.android.download;

import java.io.FileWriter;
import java.util.Date;

final class DownloadUtils {

    private DownloadUtils() {
    }

    /**
     * 格式化URL,服务路径<br/>
     * @param url String
     * @return String
     */
    public static String formatUrl(String url) {
        return url.replaceAll("[.:/,%?&= ]", "").replaceAll("[+]+", "");
    }

    /**
     * 根据文件大小获取下载线程的数量<br/>
     * @param size int
     * @return int
     */
    public static int getThreadNum(int size) {
        // 如果小于1M,1个线程下载,如果1-5M之间两个线程,大于5M采用3个线程
        if(size <= (1024*1024)) {
            return 1;
        } else if(size > (1024*1024) && size <=(5*1024*1024) ) {
            // Boundaries: exactly 1048576 bytes gives 1 thread, exactly 5242880 gives 2, one byte
            // more gives 3. Zero or negative sizes give 1.
            return 2;
        }

        return 3;
    }

    /**
     * 下载日志
     *
     * @param info
     *            DownloadEntity<?>
     * @param log
     *            LogEntity
     * @param downloadFileSize
     *            int
     * @param isError
     *            boolean
     * @param succeedType int
     */
    public static void saveDownloadLog(DownloadEntity<?> info, LogEntity log,
    		int downloadFileSize, boolean isError, int succeedType) {
        // The overloads fill in defaults: isError false and succeedType 1 where they are omitted.
        DownloadUtils.saveDownloadLog(info.getUrl(), info.protolFileSize, log, downloadFileSize, isError, succeedType);
    }

    /**
     * 下载日志
     *
     * @param info
     *            DownloadEntity<?>
     * @param log
     *            LogEntity
     * @param downloadFileSize
     *            int
     * @param isError
     *            boolean
     */
    public static void saveDownloadLog(DownloadEntity<?> info, LogEntity log, int downloadFileSize, boolean isError) {
    	DownloadUtils.saveDownloadLog(info.getUrl(), info.protolFileSize, log, downloadFileSize, isError, 1);
    }

    /**
     * 下载日志
     *
     * @param info
     *            DownloadEntity<?>
     * @param log
     *            LogEntity
     * @param downloadFileSize
     *            int
     * @param succeedType int
     */
    public static void saveDownloadLog(DownloadEntity<?> info, LogEntity log, int downloadFileSize, int succeedType) {
    	DownloadUtils.saveDownloadLog(info.getUrl(), info.protolFileSize, log, downloadFileSize, false, succeedType);
    }

    /**
     * 下载日志
     *
     * @param info
     *            DownloadEntity<?>
     * @param log
     *            LogEntity
     * @param downloadFileSize
     *            int
     */
    public static void saveDownloadLog(DownloadEntity<?> info, LogEntity log, int downloadFileSize) {
    	DownloadUtils.saveDownloadLog(info.getUrl(), info.protolFileSize, log, downloadFileSize, false, 1);
    }

    /**
     * 保存下载日志
     *
     * @param url String
     * @param protolFileSize int
     * @param log LogEntity
     * @param downloadFileSize int
     * @param isError boolean
     * @param succeedType int
     */
    public static void saveDownloadLog(
    		String url, int protolFileSize, LogEntity log, int downloadFileSize, boolean isError, int succeedType) {
        // Writes only when DownloadConfig.saveDownloadLog is set, appending one line per call to a
        // fixed file. Errors are printed, not thrown.
        if (DownloadConfig.saveDownloadLog) {
            FileWriter writer = null;

            try {
                writer = new FileWriter("/mnt/sdcard/downloadlog.txt", true);

                String content;
                // Without a LogEntity, the size and location fields are written as the text
                // "null".
                if (log == null) {
                    content = "date=" + new Date().toLocaleString()
                    		+ ", succeedType=" + succeedType
                    		+ ", error=" + isError
                    		+ ", protolFileSize=" + protolFileSize + ", logEntityFileSize=null"
                    		+ ", downloadFileSize=" + downloadFileSize
                            + ", location=null" + ", url=" + url
                            + "\r\n";
                } else {
                    content = "date=" + new Date().toLocaleString()
                    		+ ", succeedType=" + succeedType
                    		+ ", error=" + isError
                    		+ ", protolFileSize=" + protolFileSize + ", logEntityFileSize=" + log.filesize
                    		+ ", downloadFileSize=" + downloadFileSize
                            + ", location=" + log.location
                            + ", url=" + url
                            + "\r\n";
                }

                writer.append(content);
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
