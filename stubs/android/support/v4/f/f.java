package android.support.v4.f;

import android.util.LruCache;

/**
 * Stand-in for the support library's LruCache, on the platform one: a(key) gets, a(key, value) puts,
 * b(key, value) sizes an entry, a() is the current size and b() the maximum size.
 */
public class f<K, V> extends LruCache<K, V> {

    public f(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(K key, V value) {
        return b(key, value);
    }

    protected int b(K key, V value) {
        return 1;
    }

    public V a(K key) {
        return get(key);
    }

    public void a(K key, V value) {
        put(key, value);
    }

    public int a() {
        return size();
    }

    public int b() {
        return maxSize();
    }
}
