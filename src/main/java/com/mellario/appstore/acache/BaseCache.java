/*
 * Two-level cache: values live in an in-memory map of CacheEntity wrappers and, once a cache
 * folder is set, are also mirrored to one file per key. Those files are written on a single-thread
 * executor shared by all instances. Reads try the map first. On a miss or expiry they load the
 * file through the subclass hook getCacheValue4Disk and put the value back into memory without
 * rewriting the file. Subclasses supply the per-key file name and the disk read and write.
 * setCacheFolder must succeed before any disk work happens, because cacheFolder stays null until
 * then.
 */
package com.mellario.appstore.acache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.common.collect.MapMaker;
import com.mellario.appstore.acache.utils.FileUtils;
import com.mellario.appstore.acache.utils.MapUtils;
import com.mellario.appstore.acache.utils.SerializeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * 由两部分实现缓存数据的读取 1、内存，首先获取 2、文件，如果内存获取不到，从文件获取
 * 
 * @param <K>
 *            缓存key，用于缓存检索
 * @param <V>
 *            缓存值，缓存的对象
 * 
 */
public abstract class BaseCache<K, V> implements ICache<K, V>,
        ISerializeCache, Serializable {
    protected static final String TAG = "[Cache]";

    private static final long serialVersionUID = 1L;

    /**
     * Capacity used by the no-argument constructor.
     */
    protected static final int DEFAULT_MAX_SIZE = 64;
    // 最大容量
    private final int maxSize;

    // 检验缓存的时间
    private long validTime = -1;
    
    /**
     * Backing map, whose implementation is chosen in the constructor from the device's total RAM;
     * the wrappers carry the entry time and usage data that expiry and eviction read.
     */
    protected Map<K, CacheEntity<V>> cache;


    // 后台写入和清理磁盘缓存的线程池
    private static ExecutorService threadPool = null;
    // 创建线程池时使用的同步锁
    private static final byte[] lock = new byte[0];

    // 缓存取出的策略
    CachePloy<V> ploy = null;

    //资源回收监听，通知容器回收新增的空间
    private IRecycleListener<V> recycleListener = null;
    
    // 缓存hit
    protected AtomicLong hitCount;
    // 缓存miss
    protected AtomicLong missCount;
    //网络状态
    private boolean networkState = true;
    
    /**
     * True when the cache folder exists or could be created; recomputed by setCacheFolder and
     * getFile, and checked together with cacheFolder before disk reads, writes and deletes.
     */
    private boolean diskEnabled = true;
    
    /**
     * Absolute path of the folder holding one file per key; while it is null, isCanOpt2Disk is
     * false and no file is read, written or deleted through it.
     */
    private String cacheFolder = null;
    
    /**
     * Base directory picked by the last setCacheFolder call that got past the blank-name check;
     * setSdcardChanged only redoes folder setup while this is still null.
     */
    private File root = null;
    
    /**
     * Starts with FIFO eviction and no expiry, then chooses the map type from the RAM size in
     * megabytes.
     */
    public BaseCache(int maxSize) {
        hitCount = new AtomicLong(0);
        missCount = new AtomicLong(0);
       
        
        // A zero or negative capacity would make every put see a full cache, so it is rejected
        // here.
        if (maxSize <= 0) {
            throw new IllegalArgumentException(
                    "maxsize not be less than or equal to 0");
        }
        this.maxSize = maxSize;
        this.ploy = new CachePloyFIFO<V>();
        this.validTime = -1;
        
        // Used as a flag: 1 selects the MapMaker map below, 2 the ConcurrentHashMap; e.g. a
        // meminfo total of 2,000,000 kB gives 1953 MB and therefore 2.
        int concurrencyLevel = -1;
        
        //判断是基于软引用特性的MapMaker还是基于拉链法的java.util.concurrent.ConcurrentHashMap
        int memSize = getRamSize();
        
        // At 256 MB of RAM or less a soft-key, weak-value map with 30 second expiry is used so entries
        // can be reclaimed under memory pressure; a reading of -1 (meminfo unreadable) falls to
        // the plain ConcurrentHashMap.
        if ( memSize > 0 && memSize <= 256) {
            concurrencyLevel = 1;                
        }
        else {
            concurrencyLevel = 2;
        }
        
        if(concurrencyLevel == 1) {
            this.cache = new MapMaker()
            .initialCapacity(maxSize)
            .concurrencyLevel(concurrencyLevel)
            .softKeys()
            .weakValues()
            .expiration(30, TimeUnit.SECONDS).makeMap();    
        }
        else {
            // The capacity is passed only as the initial size; the maxSize limit is enforced by
            // put, not by the map.
            this.cache = new ConcurrentHashMap<K, CacheEntity<V>>(maxSize);     
        }
        Log.i(TAG, "MapMaker concurrencyLevel:" + concurrencyLevel + ", this.cache ?" + (this.cache != null));
    }

    public BaseCache() {
        this(DEFAULT_MAX_SIZE);
    }
    
    /**
     * 获得内存总大小
     * 
     * @return
     */
    private static int getRamSize() {
        // Reads the first line of /proc/meminfo, whose second whitespace-separated field is total
        // memory in kB, and divides it by 1024 to get MB; e.g. 262144 kB gives 256. Returns -1
        // when the file cannot be read.
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader);
            String firstLine = reader.readLine();
            String[] fields = firstLine.split("\\s+");
            return Integer.valueOf(fields[1]).intValue() / 1024;

        } catch (IOException e) {
            //
        }
        finally {
            // Closing the BufferedReader also closes the wrapped FileReader.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //
                }
            }
        }
        return -1;
    }
    /**
     * 获取文件名
     * 
     * 按字符过滤
     * 
     * @param url
     *            ：网址
     * @return 处理过的文件路径
     */
    protected String getFileNameFromUrl(String url) {
        if (!StringUtils.isBlank(url)) {
            String result = url.replaceAll("[.:/,%?&= ]", "+").replaceAll(
                    "[+]+", "+");
            return result;
        }
        return url;
    }
    
   
    /**
     * sdcard改变,重置缓存的路径
     */
    public void setSdcardChanged(Context context,boolean isSdcard) {
    	// Passes the stored cacheFolder as the folder name and only acts while root is null; with
    	// no folder stored, setCacheFolder returns early on its blank check.
    	if(root == null) {
    		//缓存根目录尚未设置时，重新设置缓存路径
    		setCacheFolder(context, cacheFolder);
    	}
    }
    
    /**
     * 网络状态，改变
     */
    public void setNetworkChanged(Context context,boolean netConnected) {
    	this.networkState = netConnected;
    }
    
    /**
     * Resolves the key's file inside cacheFolder, creating the folder if it is missing and
     * refreshing diskEnabled along the way. Returns null while no folder is set; the returned file
     * need not exist.
     */
    public File getFile(K key){
    	if(StringUtils.isBlank(cacheFolder)){
    		return null;
    	}
    	File folder = new File(cacheFolder);
    	diskEnabled = folder.exists();
    	if(!diskEnabled){
    		diskEnabled = folder.mkdirs();
    	}
    	File file = new File(folder,getCacheFileName(key));
    	return file;
    }

    // 根据缓存key获取缓存文件名
    protected abstract String getCacheFileName(K key);
    
    /**
     * 是否可以在内存写缓存时同时将缓存写入disk
     * 
     * @return
     */
    private boolean isCanOpt2Disk() {
    	return cacheFolder != null && diskEnabled;
    }


    boolean isAvailableNetwork() {
        return this.networkState;
    }

    /**
     * Returns external storage only when it is mounted; an exception from the state query is
     * handled as if storage were unmounted.
     */
    private static File getSDCardDirectory() {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return Environment.getExternalStorageDirectory();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers mounted external storage and falls back to the app's internal cache directory. Each
     * candidate needs at least 15 MB free, and null is returned when neither has it.
     */
    private  File getDiskTarget(Context context) {
    	File file = getSDCardDirectory();
        if (file == null || !checkStorageRom(file)) {
            file = context.getCacheDir();

            if (file == null || !checkStorageRom(file)) {
                file = null;
            }
        }        
        return file;
    }

    /**
     * 设置缓存路径,Sdcard将缓存指向传进来的file,Sdcard不存在，将缓存指向internal 传进来的宿主目录，如果宿主为Null,则使用系统默认的宿主
     * 
     * @param file
     */
    public synchronized void setCacheFolder(Context context, File file, String cacheName) {
        // A blank name leaves all earlier folder settings as they were.
        if (StringUtils.isBlank(cacheName)) {
            return;
        }

        if (file == null) {
            file = getDiskTarget(context);
        }

        root = file;
        File folder = new File(file, cacheName);
        diskEnabled = folder.exists();
		if(!diskEnabled){
			diskEnabled = folder.mkdirs();
		}
		
		// The path is published only when the folder exists or was just created; a failed mkdirs
		// leaves diskEnabled false, so isCanOpt2Disk stays false.
		if(diskEnabled){
			cacheFolder = folder.getAbsolutePath();
			Log.i(TAG, "缓存文件保存的路径:" + cacheFolder);
			// Creates the shared single-thread executor once for all instances, so disk writes and
			// sweeps from every cache run one at a time in submission order.
			if(threadPool == null) {
				synchronized (lock) {
					if(threadPool == null) {
						threadPool = Executors.newSingleThreadExecutor();
					}
				}
			}
		}
    }
    
    public synchronized void setCacheFolder(Context context, String cacheName) {
        setCacheFolder(context,null,cacheName);
    }
    
    /**
     * 设置缓存有效期
     * 
     * @param millis
     *            long 有效毫秒数，-1表示永久
     */
    public void setValidTime(long millis) {
        // Zero or negative means no expiry (-1); e.g. setValidTime(0) turns expiry off, and
        // setValidTime(60000) expires entries one minute after they enter.
        if(millis <= 0) {
            validTime = -1;
        }
        else {
            validTime = millis;
        }        
    }

    /**
     * 设置缓存清除和替换策略，默认FIFO
     * 
     * @param ploy
     */
    public void setCachePloy(CachePloy<V> ploy) {
        // A null policy is ignored, so the current policy stays.
        if (ploy != null) {
            this.ploy = ploy;
        }
    }

    /**
     * 获得内存中的缓存总数
     */
    @Override
    public int getSize() {
        // Expired entries are purged first, so the count covers live entries only.
        removeExpired();
        return cache.size();
    }

    /**
     * Plain string join; getData4Disk, deleteFile and the write in put call it only after
     * isCanOpt2Disk has confirmed that cacheFolder is set.
     */
    private String getDiskFileFullPath(K key) {
        return cacheFolder + File.separator + getCacheFileName(key);
    }

    /**
     * 通过文件获取缓存的值，在内存找不到的情况下
     * 
     * @param key
     *            ：缓存的key
     * @return EntityCache BitmapCache 如果文件没有，则返回null
     */
    private V getData4Disk(K key,Object... params) {
        // Any exception while checking or reading the file leaves the result null, which callers
        // treat as a disk miss.
        V result = null;

        if (isCanOpt2Disk()) {
            try {
                File file = new File(getDiskFileFullPath(key));

                if (file != null && file.exists()) {
                    long modifiedTime = file.lastModified();
                    // Disk age comes from the file's last-modified time, not from the entity's
                    // enterTime; e.g. with validTime 60000, a file written 61 s ago is deleted and
                    // null is returned. With validTime -1 the file is always read.
                    if (System.currentTimeMillis() - modifiedTime >= validTime
                            && validTime != -1) {
                        deleteFile(key);
                    } else {
                        result = getCacheValue4Disk(file, params);
                    }
                }
            } catch (Exception e) {
                //
            }
        }

        return result;
    }

    /**
     * 获取文件中的数据
     * 
     * @param file
     *            ：文件对象
     * @return：EntityCache BitmapCache 如果文件不存在，则返回null
     */
    protected abstract V getCacheValue4Disk(File file, Object... params);

    /**
     * Returns false only when a folder is configured and the delete fails; with disk off it
     * returns true without doing anything. The memory entry stays, whereas removeAll clears both.
     */
    public boolean deleteFile(K key) {
        if (isCanOpt2Disk()) {
            String diskPath = getDiskFileFullPath(key);
            if (!StringUtils.isEmpty(diskPath)
                    && !FileUtils.deleteFile(diskPath)) {
                Log.e(TAG, "delete file fail, path is " + diskPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Memory-only lookup: a missing or expired entry returns null and counts neither a hit nor a
     * miss; a live entry counts a hit and has its usage updated.
     */
    @Override
    public CacheEntity<V> get4Memory(K key) {
    	CacheEntity<V> entity = cache.get(key);
        if (isExpired(entity) || entity == null) {
            entity = null;
        } else {
            hitCount.incrementAndGet();
            setUsed(entity);
        }
        
        return entity;
    }

    /**
     * On a miss in both memory and disk this returns an empty CacheEntity with null data rather
     * than null, so callers check getData(). A disk hit is re-inserted with async false, so the
     * file just read is not written back.
     */
    @Override
    public CacheEntity<V> get(K key) {
        // 首先从缓存中获取
        CacheEntity<V> entity = cache.get(key);

        // 如果没有在缓存中，就从文件中获取
        if (isExpired(entity) || entity == null) {

            // An expired entity stays in the map until the put below replaces it under the same
            // key.
            V value = getData4Disk(key);
            if (value != null) { // 存在磁盘中
                hitCount.incrementAndGet();
                setUsed(entity);
                entity = put(key, value, false);
            } else {
                missCount.incrementAndGet();
                entity = new CacheEntity<V>();
            }
        } else {
            hitCount.incrementAndGet();
            setUsed(entity);
        }

        return entity;
    }

    /**
     * Same flow as get(K), except that params are handed through to getCacheValue4Disk for the
     * disk read.
     */
    @Override
    public CacheEntity<V> get(K key,Object... params){
        // 首先从缓存中获取
    	CacheEntity<V> entity = cache.get(key);

        // 如果没有在缓存中，就从文件中获取
        if (isExpired(entity) || entity == null) {

            V value = getData4Disk(key,params);
            if (value != null) { // 存在磁盘中
                hitCount.incrementAndGet();
                setUsed(entity);
                entity = put(key, value, false);
            } else {
                missCount.incrementAndGet();
                entity = new CacheEntity<V>();
            }
        } else {
            hitCount.incrementAndGet();
            setUsed(entity);
        }

        return entity;
    }
    /**
     * Accepts null, so callers can pass the result of a lookup that found nothing.
     */
    private synchronized void setUsed(CacheEntity<V> entity) {
        if (entity != null) {
            entity.incrementUsedCount();
            entity.lastUsedTime = System.currentTimeMillis();
        }        
    }
    /**
     * The extra sdata bytes travel in the entity and reach putCacheValue2Disk along with the
     * value; isForever marks entries created while expiry is off.
     */
    @Override
    public CacheEntity<V> put(K key, V value,byte[] sdata) {
    	CacheEntity<V> ce = new CacheEntity<V>();
    	ce.setData(value);
    	ce.sdata = sdata;
    	ce.isForever = validTime == -1;
        return put(key, ce,true);
    }
    
    @Override
    public CacheEntity<V> put(K key, V value) {
    	return put(key, value, true);
    }
    /**
     * Stores the value and drops it from memory at once; when a folder is set, the queued disk
     * write still holds the entity, so the value ends up on disk only.
     */
    @Override
	public void putGhost(final K key,final V value) {
		put(key,value);
		this.remove(key);
	}
    
    /**
     * Deletes the key's file and then its memory entry.
     */
    public CacheEntity<V> removeAll(final K key) {
    	deleteFile(key);
    	return this.remove(key);
	}
    
    /**
     * With async false only the map is updated and no disk write is queued.
     */
    private CacheEntity<V> put(K key, V value,boolean async) {
    	CacheEntity<V> ce = new CacheEntity<V>();
    	ce.setData(value);
    	ce.isForever = validTime == -1;
        return put(key, ce,async);
    }

    @Override
    public CacheEntity<V> put(K key, CacheEntity<V> value) {
       return put(key, value, true);
    }
    
    /**
     * Recreates the cache folder before put retries a failed write.
     */
    private void checkFolder(){
    	File folder = new File(cacheFolder);
    	if(folder == null || !folder.exists()) {
    		folder.mkdirs();
    	}
    }
    
    /**
     * Memory-only put; no file is written.
     */
    @Override
    public CacheEntity<V> putm(K key, V value) {
    	return put(key, value,false);
	}
    
    /**
     * When full, expired entries are purged first; only if none expired is one entry evicted by
     * the policy, and if nothing can be evicted the put is dropped and null is returned. E.g. with
     * maxSize 64, no expiry and 64 entries, one entry is evicted and then the new one is stored.
     */
    private CacheEntity<V> put(final K key,final CacheEntity<V> value,boolean async) {
    	if(cache.size() >= maxSize) {
    		synchronized (this) {
    			if(removeExpired() <= 0){
    				//没有过期
    				CacheEntity<V> rmEntity = executionCacheFullPloy();
    	    		if(rmEntity == null) {
    	    			//没有可移除的缓存，不做put
    	    			return null;
    	    		}
    			}
			}
    	}
    	
        // enterTime is reset here, so entries loaded from disk or passed in by callers start a new
        // lifetime.
        value.enterTime = System.currentTimeMillis();
        cache.put(key, value);

        if(async && isCanOpt2Disk()){
        	threadPool.execute(new Runnable() {
    			@Override
    			public void run() {
    				// An existing file is deleted and recreated before writing. If that throws,
    				// for example because the folder was removed, the folder is recreated, the
    				// write is tried once more and a warning is logged.
    				File file = new File(getDiskFileFullPath(key));
    				try {
    					if (file != null && file.exists()) {
    						file.delete();
    					}
    					if (file.createNewFile()) {
    						V data = value.getData();
    						putCacheValue2Disk(file, data,value.sdata);
    					}
    				} catch (Exception e) {
    					checkFolder();
    					try {
    						if (file.createNewFile()) {
    							V data = value.getData();
    							putCacheValue2Disk(file, data,value.sdata);
    						}
    					} catch (Exception e1) {
    						//
    					}
    					Log.w(TAG, "Failed to write the cache file."
    							+ "key:" + key.toString() + ",error msg:"
    							+ e.getMessage());
    				}
    			}
    		});
        }
        return value;
	}

    protected abstract void putCacheValue2Disk(File file, V value,byte[] sdata);

    @Override
    public void putAll(ICache<K, V> ec) {
        // Goes through the public put, so each copied entry gets a new enterTime and, with a
        // folder set, a disk write.
        for (Entry<K, CacheEntity<V>> entitySet : ec.entrySet()) {
            if (entitySet != null) {
                put(entitySet.getKey(), entitySet.getValue());
            }
        }

    }

    @Override
    public boolean containsKey(K key) {
        return cache.containsKey(key) && !isExpired(key);
    }

    @Override
    public boolean isExpired(K key) {
        // With expiry off every key, even an absent one, reports not expired; with expiry on, an
        // absent key counts as expired.
        return validTime == -1 ? false : isExpired(cache.get(key));
    }
    
    //判断缓存是否有效
    public boolean isCacheEffective(K key,long effectiveTime){    	
    	// Judges freshness from the file's last-modified time against the given window,
    	// independent of validTime; e.g. an effectiveTime of 300000 with a file written 2 minutes
    	// ago gives true. A missing file or unset folder gives false.
    	File file = getFile(key);
    	boolean result = false;
    	
    	if(file != null && file.exists()){
    		long currTime = System.currentTimeMillis();
    		long modifiedTime = file.lastModified();
    		long interval = currTime - modifiedTime;
    		
    		if(interval < effectiveTime ){
    			// 如果缓存没有过期，在缓存中先删除缓存内容，然后从文件中获取
                remove(key);
                result = true;
    		}
    	}
    	return result;
    }
    
    @Override
    public CacheEntity<V> remove(K key) {
        // Removes from memory only; the key's file stays on disk.
        return cache.remove(key);
    }

    public void setRecycleListener(IRecycleListener<V> recycleListener) {
		this.recycleListener = recycleListener;
	}

	/**
	 * Scans all entries once and keeps the one the policy ranks lowest; an entry replaces the
	 * current pick only when compare returns below 0, so ties keep the earlier one. The chosen
	 * entry's data goes to the recycle listener and the entry leaves memory only. Returns null
	 * when the map is empty.
	 */
	protected CacheEntity<V> executionCacheFullPloy() {
        CacheEntity<V> result = null;
        if (!MapUtils.isEmpty(cache)) {
            boolean found = true;
            K key = null;
            Entry<K, CacheEntity<V>> entry = null;
            Iterator<Entry<K, CacheEntity<V>>> iterator = cache.entrySet()
                    .iterator();
            while (found) {

                if (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry != null) {
                        if (result == null) {
                            result = entry.getValue();
                            key = entry.getKey();
                        } else {
                            int order = ploy.compare(entry.getValue(), result);
                            if (order < 0) {
                                result = entry.getValue();
                                key = entry.getKey();
                            }
                        }
                    }
                    found = true;
                } else {
                    found = false;
                }
            }
            if(key != null) {
            	if(recycleListener != null){
            		recycleListener.remove(result.data);
            	}
                cache.remove(key);
            }
        }
        return result;
    }

    /**
     * Removes each expired entry during one pass and returns how many were removed. With expiry
     * off it returns 0, which makes a full put fall through to policy eviction.
     */
    protected synchronized int removeExpired() {
    	int result = 0;
        if (validTime != -1) {
            boolean found = true;
            K key = null;
            Entry<K, CacheEntity<V>> entry = null;
            Iterator<Entry<K, CacheEntity<V>>> iterator = cache.entrySet()
                    .iterator();
            while (found) {

                if (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry != null && isExpired(entry.getValue())) {
                        key = entry.getKey();
                        cache.remove(key);
                        result++;
                    }
                    found = true;
                } else {
                    found = false;
                }
            }
        }
        return result;
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * With expiry on, an entity is expired when it is null, holds null data, is flagged isExpired
     * without isForever, or has outlived validTime since enterTime; e.g. enterTime 1000 and
     * validTime 500 are expired from time 1501. isForever does not stop age-based expiry.
     */
    private boolean isExpired(final CacheEntity<V> entity) {
        boolean result = false;
        if (validTime != -1) {
            if (entity == null || entity.getData() == null
                    || entity.isExpired && !entity.isForever
                    || entity.enterTime + validTime < System
                            .currentTimeMillis()) {
                result = true;
            }
        }
        return result;
    }

    public long getHitCount() {
        return hitCount.get();
    }

    public long getMissCount() {
        return missCount.get();
    }

    /**
     * Hits over all counted lookups, e.g. 3 hits and 1 miss give 0.75; it returns 0 before any
     * lookup to avoid dividing by zero. Misses from get4Memory are not counted.
     */
    public synchronized double getHitRate() {
        double rate = 0;
        long total = hitCount.get() + missCount.get();
        if (total == 0) {
            rate = 0;
        } else {
            rate = (double) hitCount.get() / total;
        }
        return rate;
    }

    /**
     * 获得所有的key集合
     */
    @Override
    public Set<K> keySet() {
        // Returns the map's own key view after the purge, not a copy.
        removeExpired();
        return cache.keySet();
    }

    @Override
    public Set<Entry<K, CacheEntity<V>>> entrySet() {
        removeExpired();
        return cache.entrySet();
    }

    /**
     * Empties memory at once and, when disk is on, queues a sweep that deletes only files older
     * than validTime; with no expiry that sweep deletes nothing.
     */
    @Override
    public void destroy() {
        clear();
        if (isCanOpt2Disk()) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    sanitizeDiskCache();
                }
            });
        }
    }

    
    
    /**
     * Free space is block size times available blocks, and at least 15 MB (15728640 bytes) is
     * required.
     */
    private synchronized boolean checkStorageRom(File file) {
		StatFs fs = new StatFs(file.getAbsolutePath());
		long blkSize = fs.getBlockSize();
		long blkCnt = fs.getAvailableBlocks();
		long availROM = blkSize * blkCnt;
		long minRomSize = 15 * 1024 * 1024L;
		return minRomSize <= availROM;
	}

    /**
     * 获得目录总大小
     * 
     * @param file
     * @return
     */
    public long getFileTotalSize(File file) {
        // Sums file lengths recursively through subfolders; a null or missing file counts as 0.
        long totalSize = 0;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                totalSize = file.length();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        totalSize += getFileTotalSize(f);
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * 强制清理
     */
    public void forcedCleanup() {
        // Unlike destroy, this deletes every file in the folder immediately on the calling thread,
        // whatever its age; non-empty subfolders remain because File.delete cannot remove them.
        clear();

        if (!StringUtils.isBlank(cacheFolder)) {
            try {
                File dirFile = new File(cacheFolder);
                File[] files = dirFile.listFiles();
                if (files != null) {

                    for (File file : files) {

                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                //
            }

        }
    }

    // 清理disk中的无效缓存文件
    private void sanitizeDiskCache() {
        // Runs on the executor after destroy, using the same last-modified age rule as
        // getData4Disk.
        try {
            File dirFile = new File(cacheFolder);
            File[] files = dirFile.listFiles();
            if (files != null) {

                for (File file : files) {
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    long time = file.lastModified();
                    if (validTime != -1
                            && System.currentTimeMillis() - time >= validTime) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            // 
        }
    }

    @Override
    public Collection<CacheEntity<V>> values() {
        removeExpired();
        return cache.values();
    }

    @Override
    public synchronized boolean deserializationCache(String path) {
        boolean success = false;
        Object obj = SerializeUtils.deserialization(path);
        if (obj != null) {
            @SuppressWarnings("unchecked")
            Map<K, CacheEntity<V>> loaded = (Map<K, CacheEntity<V>>) obj;
            if (loaded == null || loaded.size() == 0) {
                success = false;
            } else {
                cache.putAll(loaded);
                success = true;
            }
        }

        return success;
    }

    @Override
    public synchronized void serializationCache(String path) {
        // An empty cache writes nothing.
        if (cache != null && cache.size() > 0) {
            SerializeUtils.serialization(path, cache);
        }
    }

    @Override
    public void recycle() {
        // Clears memory only; files on disk stay.
        this.clear();
    }

    /**
     * Receives the data of an entry that executionCacheFullPloy evicted to make room; entries
     * dropped by expiry, remove or clear are not reported.
     */
    public static interface IRecycleListener<V>{
		/**
    	 * 移除对象
    	 * @param value
    	 */
		void remove(V value);
    }
}
