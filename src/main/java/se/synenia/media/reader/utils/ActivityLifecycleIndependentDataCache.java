/*
 * Keeps objects alive in two static maps so they outlast any single Context or holder object.
 * ensure() creates a per-type instance through its no-argument constructor on first request and
 * stores it under the Context's runtime class. ensureMember(), putMember(), getMember() and
 * removeMember() do the same for arbitrary holder objects. Every public method is static
 * synchronized, so all access is serialized on the class.
 */
package se.synenia.media.reader.utils;

import android.content.Context;

import java.util.HashMap;

import se.synenia.media.reader.reporting.ErrorLog;
import se.synenia.media.reader.reporting.ErrorReporter;

@Deprecated
public class ActivityLifecycleIndependentDataCache
{
    private final static String TAG = ActivityLifecycleIndependentDataCache.class.getSimpleName();

    /**
     * Outer key is the Context's runtime class, not the instance, so two instances of the same
     * class share entries; inner key is the class passed as the cache key.
     */
    private static HashMap<Class,HashMap<Class,Object>> sCache = new HashMap<>();
    /**
     * Keyed by the holder object's equals/hashCode; entries stay until removeMember() or
     * putMember() replaces them.
     */
    private static HashMap<Object, Object> sMemberlikeCache = new HashMap<>();

    public interface Destructable {
        void onDestruct();
    }

    /**
     * Uses the requested type both as the cache key and as the type to construct.
     */
    public synchronized static <T> T ensure(Context activity, Class<T> clazz) {
        return ensure(activity, clazz, clazz);
    }

    /**
     * The key class and the constructed type can differ, so a subtype can be cached under a
     * base-class key. The cast in the return throws ClassCastException if an earlier entry under
     * that key is not a returnClazz.
     */
    public synchronized static <T> T ensure(Context activity, Class clazz, Class<T> returnClazz) {
        Object instance = get(activity, clazz);
        if (instance == null) {
            try {
                instance = returnClazz.newInstance(); // instantiates by calling default constructor
                put(activity, clazz, instance);
            } catch (Exception e) {
                // On a constructor failure the error is reported and instance stays null, so the
                // caller gets null rather than an exception.
                ErrorReporter.getInstance().report(new ErrorLog(TAG, e));
            }
        }
        return returnClazz.cast(instance);
    }

    /**
     * Remember data associated with member of context object that might otherwise be
     * garbage collected away.
     */
    public synchronized static <T> T ensureMember(Object member, Class<T> clazz) {
        // A stored value is reused whatever its type; only a missing entry triggers construction.
        Object instance = sMemberlikeCache.get(member);
        if (instance == null) {
            try {
                instance = clazz.newInstance(); // instantiates by calling default constructor
                sMemberlikeCache.put(member, instance);
            } catch (Exception e) {
                ErrorReporter.getInstance().report(new ErrorLog(TAG, e));
            }
        }
        return clazz.cast(instance);
    }

    /**
     * Returns null both when nothing is cached for this Context class and when this key is absent.
     */
    private synchronized static Object get(Context activity, Class clazz) {
        HashMap<Class,Object> activityMap = sCache.get(activity.getClass());
        if (activityMap == null) {
            return null;
        }

        return activityMap.get(clazz);
    }

    public synchronized static Object getMember(Object member) {
        return sMemberlikeCache.get(member);
    }

    /**
     * Creates the per-class inner map lazily on first put.
     */
    private synchronized static void put(Context activity, Class clazz, Object instance) {
        HashMap<Class,Object> activityMap = sCache.get(activity.getClass());
        if (activityMap == null) {
            activityMap = new HashMap<>();
            sCache.put(activity.getClass(), activityMap);
        }

        // A replaced value that implements Destructable is told to release itself before it drops
        // out of the map.
        Object oldInstance = activityMap.get(clazz);
        if (oldInstance instanceof Destructable) {
            ((Destructable) oldInstance).onDestruct();
        }

        activityMap.put(clazz, instance);
    }

    /**
     * Remember data associated with member of context object that might otherwise be
     * garbage collected away.
     */
    public synchronized static void putMember(Object member, Object instance) {
        sMemberlikeCache.put(member, instance);
    }

    /**
     * Remove Member from cache. Useful to be able to garbage collect properly.
     */
    public synchronized static void removeMember(Object member) {
        // Only the member map can be cleared; the per-Context map has no removal method.
        sMemberlikeCache.remove(member);
    }
}
