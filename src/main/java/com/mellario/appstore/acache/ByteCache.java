/*
 * Caches byte arrays under string keys, deriving each file name from the key through the URL
 * filename filter and storing the raw bytes as the file's content. Disk reads load the whole file
 * into a single array sized from its length.
 */
package com.mellario.appstore.acache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在BaseCache基础上实现了byte[]的缓存
 * 
 */
public class ByteCache extends BaseCache<String, byte[]> {
    private static final long serialVersionUID = 1L;

    /**
     * @param maxSize
     *            定义缓存的最大容量
     */
    public ByteCache(int maxSize) {
        super(maxSize);
    }

    
    /**
     * Does nothing when no cache folder is set or the key's file does not exist; calling getFile
     * may create the folder.
     */
    public void resetFileLastModified(String key) {
        File file = getFile(key);
        if (file == null) {
            return;
        }
        // Touching the file restarts its age, which drives disk expiry in getData4Disk and
        // isCacheEffective.
        if (file != null && file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }    

    @Override
    protected String getCacheFileName(String key) {
        // The key is passed through getFileNameFromUrl to get the file name.
        return getFileNameFromUrl(key);
    }


	@Override
	protected byte[] getCacheValue4Disk(File file,Object... params) {
		// A missing or empty file gives null, which BaseCache treats as a disk miss.
		byte[] buff = null;
		if (file != null && file.length() != 0) {
			BufferedInputStream input = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				int length = (int) file.length();
				buff = new byte[length];
				input.read(buff, 0, length);
			} catch (Exception e) {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
						//
					}
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
						//
					}
				}
			}
		}

		return buff;
	}

	@Override
	protected void putCacheValue2Disk(File file, byte[] value, byte[] sdata) {
		// Write errors are swallowed; a file left empty by a failed write reads back as a miss
		// because of the zero-length check in getCacheValue4Disk.
		BufferedOutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(file));
			output.write(value, 0, value.length);
			output.flush();
		} catch (FileNotFoundException e1) {
			//
		} catch (IOException e1) {
			//
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					//
				}
			}
		}
	}
}
