package com.garravo.common.pool;

import java.util.ArrayList;

/**
 * Keeps released objects for reuse; acquire hands back a released one or a new one from create.
 */
public abstract class ObjectPool<T> {

    private final ArrayList<T> free = new ArrayList<>();

    public abstract T create();

    public T acquire() {
        return free.isEmpty() ? create() : free.remove(free.size() - 1);
    }

    public void release(T object) {
        if (object != null)
            free.add(object);
    }
}
