package ru.ralnerel.reborn.util.avatars;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class implements LRU cache for bitmaps
 */
public class BitmapCache {
  private int cacheSize = 0;
  private LinkedHashMap<String, Bitmap> map;
  private static final float hashTableLoadFactor = 0.75f;

  /**
   * Constructs cache bitmap holder
   * 
   * @param cacheSize initial cache size 
   */
  public BitmapCache(int cacheSize) {
    this.cacheSize = cacheSize;
    // Sized so cacheSize entries never trigger a rehash. For 64: ceil(64 / 0.75) = 86, plus 1 =
    // 87.
    int hashTableCapacity = (int) Math.ceil(cacheSize / hashTableLoadFactor) + 1;
    // Access order (true) moves an entry to most recent on get(), so eviction drops the least
    // recently used entry.
    map = new LinkedHashMap<String, Bitmap>(hashTableCapacity, hashTableLoadFactor, true) {
      private static final long serialVersionUID = -5157400136864272581L;

      // (an anonymous inner class)
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        // After each put the eldest entry is dropped once size exceeds cacheSize. Evicted bitmaps
        // are not recycled here.
        return size() > BitmapCache.this.cacheSize;
      }
    };
  }

  /**
   * Gets bitmap from cache
   * @param key string identifier
   * @return cached bitmap or null if bitmap is not cached 
   */
  public synchronized Bitmap get(String key) {
    // Synchronized even for reads, because get() in access-order mode reorders the map.
    return map.get(key);
  }

  /**
   * Puts bitmap to cache
   * @param key string identifier
   * @param value bitmap to put
   */
  public synchronized void put(String key, Bitmap value) {
    map.put(key, value);
  }

  /**
   * Clears the cache
   */
  public synchronized void clear() {
    map.clear();
  }

  /**
   * Gets active entries count in cache
   * @return entries count
   */
  public synchronized int usedEntries() {
    return map.size();
  }

  /**
   * Return collection of all cache entries
   * @return collection of cache entries
   */
  public synchronized Collection<Map.Entry<String, Bitmap>> getAll() {
    // Returns a copy, so callers can iterate without holding the lock.
    return new ArrayList<Map.Entry<String, Bitmap>>(map.entrySet());
  }
}
