/*
 * Holds at most capacity entries in access order, and counts each eviction. When an insert pushes
 * the size past capacity, the least recently used entry is dropped.
 */
package com.ec.eccore.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCacheMap<K, V> extends LinkedHashMap<K, V> {

  private final int capacity;
  private long removalCount = 0;
  

  public LRUCacheMap(final int capacity) {
    // true selects access order, so get or put on an existing key moves it to the youngest end.
    super(capacity, 0.75F, true);
    this.capacity = capacity;
  }

  @Override
  protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
    boolean removeEldest = false;
    // With capacity 2, putting a, b, c makes the size 3, so a is dropped and removalCount becomes
    // 1.
    if(size() > capacity){
      removalCount++;
      removeEldest = true;
    }
    return removeEldest;
  }
  
  public long removalCount(){
    return removalCount;
  }
  
  public int freeSize(){
    return capacity - size();
  }
  
  public V getYoungestValue(){
    return getYoungestEntry().getValue();
  }
  
  public K getYoungestKey(){
    return getYoungestEntry().getKey();
  }

  public Map.Entry<K, V> getYoungestEntry(){
    Map.Entry<K, V> entry = null;
    for(Iterator<Map.Entry<K, V>> it = entrySet().iterator();it.hasNext(); entry=it.next()){}
    return entry;
  }
  
  public V getOldestValue(){
    return values().iterator().next();
  }
  
  public K getOldestKey(){
    return keySet().iterator().next();
  }

  public Map.Entry<K, V> getOldestEntry(){
    return (Map.Entry<K, V>) entrySet().iterator().next();
  }

}
