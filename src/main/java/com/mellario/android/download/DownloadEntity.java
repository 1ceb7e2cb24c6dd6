/*
 * Holds the settings and progress of one download: the URL, expected size, extension, optional
 * target directory and file name, plus byte counts, timing and the last error. Other code fills
 * these values in. All constructors chain to the three-argument one, which assigns a random UUID
 * and makes sure the extension starts with a dot. The two custom setters check their input before
 * storing it. setCustomLocation creates the directory if it is missing. setCustomName also
 * replaces the extension with the one in the name. getDownloadSpeedRate and toString only read
 * fields that other code has set.
 */
package com.mellario.android.download;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public final class DownloadEntity<U> {
	
	/**
     * 没有错误
     */
    public static final int EC_NONE = 0;
    /**
     * 不支持断点续传
     */
    public static final int EC_UNKNOWN_FILESIZE = 1;
    /**
     * 创建目录失败
     */
    public static final int EC_MK_DIR_FAIL = 2;
    /**
     * 线程被中断
     */
    public static final int EC_THREAD_INTERRUPT = 3;
    /**
     * 网络不可用
     */
    public static final int EC_NETWORK = 4;
    /**
     * 无效的响应
     */
    public static final int EC_INVAILD_RESP = 5;
    /**
     * 写磁盘失败
     */
    public static final int EC_WRITE_DISK = 6;
    /**
     * 磁盘空间不足，无法保存
     */
    public static final int EC_DISK_SPACE_OUT = -1;
    /**
     * 下载服务器提供的文件大小，未提供为-1
     */
    public int protolFileSize = -1;

    /**
     * 下载文件的唯一标示ID
     */
    String id = "";
    /**
     * 下载文件的URL链接地址
     */
    public String url = null;
    /**
     * 下载的文件链接里面的文件名(带扩展名);
     * 可以本地记录该值，用于追加下载文件，或{@link #filesize}不提供的时候合并下载完的文件
     */
    public String file = null;
    /**
     * 期望下载的文件大小，必填!
     */
    public int filesize = 0;
    /**
     * 下载的文件扩展名,缺省为.apk,用于当期望文件大小未提供的时候的缺省
     */
    String extName = null;
    /**
     * 下载的起始位置
     */
    public String position = "1";
    /**
     * 自定义下载的指定位置
     */
    String customLocation = null;
    /**
     * 是否用单线程断点下载
     */
    public boolean isSingleThreadDownload = false;
    /**
     * 当{@link #filesize}为-1的时候，本地用来记录下载文件的自定义文件名。
     * 该文件为下载完毕的文件名，非缺省文件名
     */
    String customName = null;
    
    /**
     * Leaves every field at its initializer, so no UUID is assigned and extName stays null.
     */
    protected DownloadEntity() {}
    
    public DownloadEntity(String url) {
    	// A size of 0 goes on to the two-argument constructor, which adds the default ".apk"
    	// extension.
    	this(url, 0);
    }

    public DownloadEntity(String url, int fileSize) {
        this(url, fileSize, ".apk");
    }
    
    public DownloadEntity(String url, String extName) {
    	// Keeps the size at 0 but passes the caller's extension through the same normalisation.
    	this(url, 0, extName);
    }
    /**
     * 构造下载对象，之后可以进行下载操作
     * @param url 下载的URL链接地址
     * @param fileSize 期望下载的文件大小，必填
     * @param extName 如果当期望下载的文件大小为-1的时候，需要提供下载文件的扩展名，缺省为.apk
     */
    public DownloadEntity(String url, int fileSize, String extName) {
    	// Each entity built through this constructor gets a fresh random id, so two entities for
    	// the same URL still have different ids.
    	id = UUID.randomUUID().toString();
        filesize = fileSize;
        this.extName = extName;
        // extName must not be null, because startsWith would throw a NullPointerException. For
        // example, "apk" becomes ".apk", while ".zip" is kept as it is.
        if (!extName.startsWith(".")) {
            this.extName = "." + extName;
        }
        this.url = url;
    }
    
    /***************************对外界用户提供的变量*******************************************************************/
    /**
     * 由MasterDownload初始化
     */
    IMasterDownload master;
    /**
     * U is only the type of this value carried with the entity, and nothing in this class reads
     * it.
     */
    public U userObject;
    /**
     * 本次实际下载的总字节数
     */
    public int totalBytes;
    /**
     * 本次下载从服务器端下载到本地的字节数，有可能会重复下载.连续的时候的下载到本地的字节数== 实际文件大小
     */
    public int downloadedBytes;
    
    /**
     * 当前下载速度
     */
    public int currDownloadBytes;

    /**
     * 下载所用的时间.总耗时单位为：毫秒<br/>
     */
    public long theTotalTime; 
    /**
     * 下载的最后异常，{@link #downloadedBytes}不为-1且该值非null的时候有可能下载的文件不完整
     */
    DownloadException err;

    /**
     * 获取该下载ID
     * @return
     */
    public String getId() {
        return id;
    }
    /**
     * 获取期望下载的URL地址
     * @return
     */
    public String getUrl() {
        return url;
    }
    
    /**
     * 获取下载完成后的文件名,包括本地符号位置+文件名.
     * 如: d:/anzhi/123.apk
     * @return
     */
    public String getFile() {
        return file;
    }
    /**
     * 获取下载文件大小
     * @return
     */
    public int getFileSize() {
        return filesize;
    }
    /**
     * 获取本次实际下载到本地的总字节数
     * @return
     */
    public int getTotalBytes() {
        return totalBytes;
    }

    /**
     * 获取已经下载到本地的字节数<br/>
     * 当连续下载的时候，该值等于下载的总文件大小{@link #getFileSize()}
     * @return
     */
    public int getDownloadedlBytes() {
        return downloadedBytes;
    }
    
    /**
     * 当前下载速度
     * @return
     */
    public int getCurrDownloadBytes() {
    	return currDownloadBytes;
    }

    /**
     * 获取下载所用的总时间，单位为毫秒
     * @return
     */
    public long getTheTotalTime() {
		return theTotalTime;
	}

    /**
     * 获取该下载过程最后发生的异常，如果没有发生异常，返回<b>null</b>
     * 当{@link #getDownloadedlBytes()}不等于-1且该值非null的时候，有可能下载的文件不完整
     * 
     * @return
     */
    public DownloadException getException() {
        return err;
    }

    /**
     * 设置自定义下载的位置
     * 该位置指定了下载的文件放在哪个位置，目录不存在时会尝试创建.<br/>
     * 一旦设置了该值，可以通过调用{@link #getFile()}来获取最终的文件名(带全路径)
     * @param location
     */
    public void setCustomLocation(String location) {
		// A null, empty or whitespace-only location is rejected before any file-system call is
		// made.
		if (StringUtils.isBlank(location)) {
			throw new RuntimeException("非法的自定义位置!");
		}
		File path = new File(location);
		if (!path.exists()) {
			// mkdirs also creates any missing parent directories. If it returns false, the method
			// throws and customLocation keeps its earlier value.
			boolean flag = path.mkdirs();
			if (!flag) {
				throw new RuntimeException("无效的位置!");
			}
		}
		this.customLocation = location;
	}

    /**
     * 设置自定义下载的文件名<br/>
     * 一旦设置了该值，可以通过调用{@link #getFile()}来获取最终的文件名
     * @param name
     */
	public void setCustomName(String name) {
		// isBlank is checked first, so a null name never reaches checkFileName.
		if (StringUtils.isBlank(name) || !checkFileName(name)) {
			throw new RuntimeException ("非法的文件名!");
		}
		this.customName = name;
		// When the name contains a dot, the extension becomes the text after the last dot. For
		// example, "game.v2.apk" gives ".apk". A name with no dot keeps the extension set earlier.
		if (StringUtils.indexOf(customName, ".") > -1) {
			this.extName = "." + StringUtils.substringAfterLast(customName, ".");
		}
	}
	
	/**
	 * 判断文件名是否合法
	 * 1. 文件名中不能出现不可见字符和非法字符 \\/:*?"<>|，中间允许出现空格(0x20)
	 * 2. 首尾字符不能是空白字符
	 * 3. 不能以 . 符号结束!
	 * 4. 文件名长度至少为 2
	 * 
	 * @param fileName
	 * @return
	 */
	private static boolean checkFileName(String fileName) {
		// The pattern needs one allowed first character, any allowed or space characters in the
		// middle, and a last character that is also not a dot. So "a" and "ab." fail, while "ab"
		// and "a b" pass. Tabs and other non-space whitespace are rejected everywhere in the name.
		boolean flag = fileName.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|]" +
				"(\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*" +
				"[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
		return flag;
	}
	
	public void setMasterDownload(IMasterDownload download) {
		// Only stores the reference in the package-private master field, and nothing in this class
		// uses it.
		this.master = download;
	}
	/**
	 * 获取当前的下载速度
	 * @return
	 */
	public String getDownloadSpeedRate() {
		// Anything under 1024 bytes gives the fixed text "1KB/s", whatever the elapsed time is.
		if (currDownloadBytes < 1024) {
			return "1KB/s";
		}
		// The bytes are truncated to whole kilobytes first, and the elapsed time is taken in
		// fractional seconds. For example, 5120 bytes over 2500 ms gives 5 / 2.5, which formats as
		// "2.0KB/s".
		int k = currDownloadBytes/1024;
		// 先转为 float 再相除，避免整数除法使结果变为 0
		return String.format("%.1fKB/s", (float) k/(theTotalTime/1000f));
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null file is printed as an empty string, but a null customLocation or customName is
		// printed as "null".
		sb.append("UUID:").append(this.id).append(",")
			.append("url:").append(this.url).append(",")
			.append("filesize:").append(this.filesize).append(",")
			.append("totalBytes:").append(this.totalBytes).append(",")
			.append("downloadedBytes:").append(this.downloadedBytes).append(",")
			.append("position:").append(this.position).append(",")
			.append("customLocation:").append(this.customLocation).append(",")
			.append("customName:").append(this.customName).append(",")
		.append("location:").append(this.file == null ? "" : this.file);
		return sb.toString();
	}
}
