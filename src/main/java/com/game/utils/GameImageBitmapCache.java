/*
 * Keeps one process-wide map from string keys to bitmaps held through soft references, so the
 * garbage collector can reclaim bitmaps under memory pressure. Every put first runs cleanCache,
 * which drains references the collector has already cleared, using the reference queue they were
 * registered with. Because the map is a WeakHashMap, an entry can also vanish once its key string
 * is no longer strongly held elsewhere, so get must be expected to return null.
 */
package com.game.utils;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

public class GameImageBitmapCache {  
	
    private static GameImageBitmapCache cacheTools = null;  
    private WeakHashMap<String, MySoftRef> softCaches = null;
    /**
     * Receives each MySoftRef after its bitmap has been collected; cleanCache polls it to drop the
     * matching entries.
     */
    private ReferenceQueue<Bitmap> queue = null;
  
    private GameImageBitmapCache(){  
        softCaches = new WeakHashMap<String, MySoftRef>();  
        queue = new ReferenceQueue<Bitmap>();  
    }  
  
    public static GameImageBitmapCache getInstance(){  
        if(cacheTools == null){  
            cacheTools = new GameImageBitmapCache();  
        }  
        return cacheTools;  
    }  
  

    public void put(Bitmap drawable, String key){  
        cleanCache();  
        // A later put with the same key replaces the earlier reference.
        MySoftRef softDrawable = new MySoftRef(drawable, queue, key);  
        softCaches.put(key, softDrawable);  
    }  
     
    /**
     * Returns null when the key is absent, mapped to null, or its bitmap has been collected.
     */
    public Bitmap get(String key){
    	Bitmap dr = null;
    	if(softCaches.containsKey(key)){
            MySoftRef ref = softCaches.get(key);
            if(null != ref){
            	dr = ref.get(); 
            }
    	}
    	return dr;
    } 

    public void remove(String key) {
    	softCaches.remove(key);
    }

    private void cleanCache(){  
    	if (softCaches.size() > 30){
    		int i = 0;
    		for (Map.Entry<String, MySoftRef> set : softCaches.entrySet()) {
    			++i;
    			if (i > 30){
        			softCaches.put(set.getKey(), null);
        			softCaches.remove(set.getKey());
    			}
			}
    	}  
    	MySoftRef ref = null;  
        // Every polled reference has lost its bitmap, so its key is removed from the map.
        while((ref = (MySoftRef) queue.poll()) != null){  
        	softCaches.put(ref.key, null);
        	softCaches.remove(ref.key);
        }  
	}  

    public void clear(){  
    	cleanCache();
    	if(softCaches != null && softCaches.size() != 0)
    		softCaches.clear();
        // Both calls are only requests to the runtime to collect and finalize.
        System.gc();  
        System.runFinalization();  
    }  
    
    @SuppressWarnings("hiding")
    private class MySoftRef extends SoftReference<Bitmap> {  
    	private String key = "";
        /**
         * The key is stored so the queue drain in cleanCache can find which entry to remove.
         */
        public MySoftRef(Bitmap drawable, ReferenceQueue<Bitmap> item, String key) {  
            super(drawable, item);  
            this.key = key;
        }  
    }  
}
