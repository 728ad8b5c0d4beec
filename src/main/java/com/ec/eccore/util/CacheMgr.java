package com.ec.eccore.util;

import com.ec.eccore.util.cluster.ClusterCommandCacheMgrFlush;
import com.ec.eccore.util.cluster.ClusterException;
import com.ec.eccore.util.cluster.ClusterHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Static registry of every cache in the JVM, which can be flushed all at once or by name.
 */
public class CacheMgr {
   /**
    * Log4j category, to which all log statements in this module are routed
    */
   private static final Logger log = Logger.getLogger(CacheMgr.class); 
   /**
    * Set of cacheable objects there are flushed when the
    * flush() method is called. 
    */
   private static Set<Cacheable<?>> cachedObjects = 
      Collections.synchronizedSet(new HashSet<Cacheable<?>>());
   /*
    * Initializations
    */
   static {
      // register EJBEntity beans for cacheing
      registerCacheableObject(new EntityBeansCache("*:plugin=cache,service=EJB,*", "EntityBeanCache"));
   } //END: static code block
   
   /**
    * Returns the live registry set, not a copy.
    */
   public Set<Cacheable<?>> getCachedObjects(){
	   return cachedObjects;
   }
   
   /**
    * Cacheable implementation of a collection. Do not unregister is
    * unless you also unregister the base object.
    */
   private static class CollectionCache<E> extends Cacheable<java.util.Collection<E>>
   {
      /** see base class constructors */
      public CollectionCache(Collection<E> o) { super(o);}
      public CollectionCache(Collection<E> o, String name) { super(o, name);}  
      
      /**
       * OVERRIDDEN FROM BASE CLASS: Flushes ALL (!) elements from the collection.
       */
      public void flushCache() { 
         // Clears the registered collection in place, so every holder of that reference sees it
         // empty.
         log.info(" -->Flushing cache [" + getBaseObject() + "] with [" 
                 + getCacheSize() + "] elements.");
         getBaseObject().clear();
      }
      /**
       * OVERRIDDEN FROM BASE CLASS: Removes single element from the collection.
       * 
       * @param elementName the element to remove from the collection
       */
      public void flushCache(String elementName) {
         log.info(" -->Flushing element [" + elementName + "] from cache [" + getBaseObject() 
                 + "] with [" + getCacheSize() + "] elements.");
         // Removes only an element equal to the given string. Collections of other element types
         // are left unchanged.
         getBaseObject().remove(elementName);
      }
      /** OVERRIDDEN FROM BASE CLASS: returns the size of the collection */
      public int getCacheSize() { return getBaseObject().size();}
      /**
       * OVERRIDDEN FROM BASE CLASS: Returns a string represenation 
       * of the objects in the cache prefix with tabs for readability.
 	   * @return some basic debugging information about cache; never <code>null</code>
 	   */
 	  public String getCacheInfo() {
 	     // Example: a base object printing as "[a, b]" gives "\t[a\n\t b]\n". Commas inside
 	     // element text are split too.
 	     return ("\t" 
 	           + getBaseObject()).replaceAll(",", "\n\t") +  "\n";
 	  }
 	  public List<E> getElementValues(){
 		  return new ArrayList<E>(getBaseObject());
 	  }
 	  public List<String> getElementKeys(){
 		  // A plain collection has no keys.
 		  return Collections.emptyList();
 	  }
   }
   /** Base method; calls the Impl. */
   public static<E> java.util.Collection<E> registerCacheableObject(java.util.Collection<E> o)
   {
      // The name comes from the collection's hashCode, so each call adds another wrapper and there
      // is no de-duplication.
      return registerCacheableObject(new CollectionCache<E>(o));
   }
   public static<E> java.util.Collection<E> registerCacheableObject(java.util.Collection<E> o, String name)
   {
	   // If the name is already registered, the existing object is returned and o is not
	   // registered. Callers must use the return value. The names are shared with map caches and
	   // the cast is unchecked.
	   for(Cacheable<?> c : cachedObjects){
		   if(c.getName().equals(name))
			   return (java.util.Collection<E>)c.getBaseObject();
	   }
	   return registerCacheableObject(new CollectionCache<E>(o, name));
   }
   
   /**
    * This class is a Cacheable implementation of a Map. You may unregister with the
    * same instance, if you wish to cease the cacheing of the current Map instance. 
    */
   private static class MapCache<K,V> extends Cacheable<java.util.Map<K,V>>
   {
      /** see base class constructors */
      public MapCache(Map<K,V> o) { super(o); }
      public MapCache(Map<K,V> o, String name) { super(o, name); }
      
      /**
       * OVERRIDDEN FROM BASE CLASS: Flushes ALL (!) elements from the map.
       */
      public void flushCache() { 
         log.info(" -->Flushing cache [" + getBaseObject() + "] with [" 
                 + getCacheSize() + "] elements.");
         getBaseObject().clear();
      }
      /**
       * OVERRIDDEN FROM BASE CLASS: Removes single element from the map.
       * 
       * @param elementName the key of the entry to remove from the map
       */
      public void flushCache(String elementName) {
         // The element name is used as the map key, so only String keys can match.
         log.info(" -->Flushing element [" + elementName + "] from cache [" + getBaseObject() 
                 + "] with [" + getCacheSize() + "] elements.");
         getBaseObject().remove(elementName);
      }
      /** OVERRIDDEN FROM BASE CLASS: returns the size of the map */
      public int getCacheSize() { return getBaseObject().size(); }
      /**
       * OVERRIDDEN FROM BASE CLASS: Returns a string represenation 
       * of the objects in the cache prefix with tabs for readability.
 	   * @return some basic debugging information about cache; never <code>null</code>
 	   */
 	  public String getCacheInfo() {
 	     return ("\t" 
 	           + getBaseObject()).replaceAll(",", "\n\t") +  "\n";
 	  }
      public List<V> getElementValues(){
    	  // Copies, so the returned list does not change when the map is later flushed.
    	  return new ArrayList<V>(getBaseObject().values());
      }
      public List<K> getElementKeys(){
    	  return new ArrayList<K>(getBaseObject().keySet());
      }	  
   }
   /** Base method; calls the Impl. */
   public static<K,V> java.util.Map<K, V> registerCacheableObject(java.util.Map<K, V> o)
   {
      return registerCacheableObject(new MapCache<K, V>(o));
   }
   public static<K,V> java.util.Map<K, V> registerCacheableObject(java.util.Map<K, V> o, String name)
   {
	  // Same lookup as for collections. Because the cast is unchecked, a name registered by a
	  // collection cache must not be reused for a map.
	  for(Cacheable<?> c : cachedObjects){
		  if(c.getName().equals(name))
			  return (java.util.Map<K, V>)c.getBaseObject();
	  }
      return registerCacheableObject(new MapCache<K, V>(o, name));
   }
   
   /**
    * Cacheable implementation of an Entity EJB. NOTE - you just need to provide the JNDI name
    * to properly cache an EntityBean.
    * 
    * @see JPAFlushable
    */
   private static class EntityBeansCache extends Cacheable<String>
   {
      /**
       * The base object is a JNDI-style pattern string, not a real collection, so the size and
       * info methods below return fixed values.
       */
      public EntityBeansCache(String o) { super(o); }
      public EntityBeansCache(String o, String name) { super(o, name); }
      
      @Override
      public String getType() { return "EntityBean"; }
      @Override
      public void flushCache() { 
         // A whole-cache flush does nothing here, including when it comes from flushAll. Only a
         // named element can be flushed.
         log.debug("Cannot flush. Need to specify JNDI name");
      }

      @Override
      public void flushCache(String elementName) {
         log.info(" -->Flushing element [" + elementName + "] from cache [" + getBaseObject() 
                 + "] with [" + getCacheSize() + "] elements.");
         // A null element ends the call after logging.
         if(elementName == null)
            return;
         try{
            InitialContext initialContext = new InitialContext();
            Object flushable = null;
            // test to see if the flushable object implements the JPAFlushable interface
            flushable = initialContext.lookup(elementName);
            if(flushable instanceof JPAFlushable ){
               ((JPAFlushable)flushable).flushJPACache();
            }
            else{
               log.debug("Error flushing " + elementName + ", "+ flushable.getClass().getCanonicalName() + " does not implement " 
                       + JPAFlushable.class.getCanonicalName());
            }
         }
         catch(NamingException e){
            // Lookup failures are logged and not rethrown, so the flush call still returns
            // normally.
            log.error("Problem looking up entity : " + elementName, e);
         }
      }
      /** OVERRIDDEN FROM BASE CLASS: the size of EJB caches is not tracked, always 0 */
      public int getCacheSize() { 
    	  // Always 0, so entity bean caches add nothing to getTotalCacheSize.
    	  int count = 0;
         return count; 
      }
      /**
       * OVERRIDDEN FROM BASE CLASS: No details are available for EJB caches.
 	   * @return a fixed placeholder text; never <code>null</code>
 	   */
 	  public String getCacheInfo() {
 	     return "No cache info available";
 	  }
	  public List<String> getElementValues(){
		  return Collections.emptyList();
	  }
	  public List<String> getElementKeys(){
		  return Collections.emptyList();
	  }      
   }
   /**
    * Register passed on object.
    * 
    * @param o Object to be cached
    * @return passed on object
    * @see #unRegisterCacheableObject(Cacheable) 
    */
   public static synchronized<T> T registerCacheableObject(Cacheable<T> o)
   {
      // Adding the same Cacheable instance twice keeps one entry. The base object is returned so a
      // cache can be created and registered in one assignment.
      cachedObjects.add(o);
      if(log.isDebugEnabled()){
         log.debug("Registering cacheable object [" + o.getName() + "] in CacheMgr." +
                 " # cacheable objects is now: " + getCacheSize());
      }
      return o.getBaseObject();
   }
   
   /**
    * UnRegister passed on cacheable object. 
    * 
    * @return passed on cacheable object
    * @see #registerCacheableObject
    */
   public static synchronized<T> T unRegisterCacheableObject(Cacheable<T> o)
   {
      // Matching uses Cacheable's inherited identity equality, so only the instance that was
      // registered is removed. A null argument returns null.
      cachedObjects.remove(o);
      if(log.isDebugEnabled()){
         log.debug("UnRegistering cacheable object [" + (o != null ? o.getName() : "" + o) + "] in CacheMgr." +
               " # cacheable objects is now: " + getCacheSize());
      }
      return o != null ? o.getBaseObject() : null;
   }
   
   /**
    * Calls flush() on all cacheable objects in order to notify 
    * them that their cached content needs to be flushed.
    * 
    * @see Cacheable#flushCache
    */
   public static void flushAll()
   {
      log.info("Flushing [" + getCacheSize() + "] caches with a total of [" 
            + getTotalCacheSize()  + "] elements.");
      for(Iterator<Cacheable<?>> i = cachedObjects.iterator(); i.hasNext(); )
      {
    	 Cacheable<?> cacheableObject = i.next();
         if( cacheableObject == null || cacheableObject.getBaseObject() == null) {
            log.error("Can't flush null object [" + cacheableObject  
                     + "]. Object will be removed from CacheMgr!");
            unRegisterCacheableObject(cacheableObject);
         }
         else {
        	if(log.isInfoEnabled()){
        		log.info(" -->Cache [" + cacheableObject.getName() + "] flushing [" 
                    + cacheableObject.getCacheSize() + "] elements:\n " 
                    + cacheableObject.getCacheInfo());
        	}
            // This flushes only in this JVM. Unlike flush(String, String), it is not forwarded to
            // other cluster nodes.
            cacheableObject.flushCache();
         }
      }
   }
   
   /**
    * Flushes the cache with the specified name
    * @param name
    */
   public static void flush(String name, String elementName){
	   // The local flush runs first. A cluster failure is logged but does not undo the local
	   // flush.
	   doInternalFlush(name, elementName);
	   if(ClusterHelper.isInClusterMode()){
		   try {
			   log.info("Flushing cache in other Cluster nodes:");
			   ClusterHelper.executeOnOtherClusterNodes( 
	                    new ClusterCommandCacheMgrFlush(name, elementName)
			   );
		   }
		   catch(ClusterException e){
			   log.error("Problem flushing cache [" + name + "] in other Cluster nodes", e);
		   }
	   }		   
   }
   /**
    * Base method (for backwards compatibility)
    * Calls {@link #flush(String, String)}
    * @param name
    */
   public static void flush(String name){
	  // A null element name means the whole cache is flushed.
	  flush(name, null); 
   }
   
   /**
    * This method will flush the cache with the specified name.
    *
    * @param name The flush cache
    * @param elementName The element in the cache to flush (if specified)
    */
   public static void doInternalFlush(String name, String elementName){
	   // The name must not be null. Names match case-insensitively, and every matching cache is
	   // flushed. Null entries are skipped here and stay registered.
	   for(Iterator<Cacheable<?>> i = cachedObjects.iterator(); i.hasNext(); )
	   {
		   Cacheable<?> cacheableObject = i.next();
		   if( cacheableObject == null || cacheableObject.getBaseObject() == null) {
		   }
		   else {
			   if(name.equalsIgnoreCase(cacheableObject.getName())){
				   if(log.isInfoEnabled()){
					   log.info(" -->Cache [" + cacheableObject.getName() + "] flushing [" 
							   + cacheableObject.getCacheSize() + "] elements:\n " 
							   + cacheableObject.getCacheInfo());
				   }
					// A null element flushes the whole cache; otherwise only that element is
					// flushed.
					if(elementName == null){
						cacheableObject.flushCache();
					}
					else{
						cacheableObject.flushCache(elementName);
					}
			   }
		   }
	   }
   }
   
   /**
    * Gets the cache size.
    * @return a count of how many objects are being cached, not the total number of elements.
    */
   public static int getCacheSize() { return cachedObjects.size(); }
   
   /**
    * Gets the total cache size for all caches.
    * @return the sum of the element counts of all cache objects.
    */
   public static int getTotalCacheSize() 
   {
      // Sums the element counts. Caches that do not track size report 0.
      int count = 0;
      for(Iterator<Cacheable<?>> cacheable = cachedObjects.iterator(); cacheable.hasNext();)
         count += cacheable.next().getCacheSize();
      return count; 
   }
   
   /**
	 * Retrieves a String representation of the cache info
	 * 
	 * @return cache information; never <code>null</code>.
	 */
  public static String getCacheInfo() {
	  String info = "";
	  for(Iterator<Cacheable<?>> itr = cachedObjects.iterator() ; itr.hasNext() ; )
	  {
		  Cacheable<?> c = itr.next();
		  // Built by string concatenation, so the result grows with the number of caches. If
		  // nothing is registered the result is "".
		  info += "Cache [" + c.getName() + "(TYPE:" + c.getType() + ")] " 
			  + "contains [" + c.getCacheSize() + "] elements:\n" + c.getCacheInfo() + "\n";
	  }
	  return info;
  }
}
