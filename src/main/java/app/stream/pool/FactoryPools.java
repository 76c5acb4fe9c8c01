package app.stream.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Provides a set of factory methods for creating commonly used Pool instances. */
public final class FactoryPools {
    /** Specifies how the objects maintained in a pool are created. */
    public interface Factory<T> {
        /** Create a new instance of an object to be added to the pool. */
        T create();
    }

    /** Specifies that a class has associated state managed by the pool. */
    public interface Poolable {
        PoolState getState();
    }

    /**
     * Specifies the operation to perform on an object that is returned to the pool, but before it is
     * actually returned.
     */
    public interface Resetter<T> {
        /**
         * Remove any values associated with the object that should not affect it's next use.
         * @param object The object to be returned to the pool.
         */
        void reset(T object);
    }

    /**
     * The resetter is shared and stateless. The unchecked cast in createPool lets it serve any
     * element type because reset ignores its argument.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override public void reset(Object object) { }
    };

    /**
     * Generate a limited capacity pool using the provided factory create new instances.
     *
     * @param size The maximum number of objects this pool will hold.
     * @param factory The factory to use to create new instances.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pools.Pool<T> createPool(int size, final Factory<T> factory) {
        // size becomes the capacity passed to the wrapped pool.
        final Pools.SynchronizedPool<T> pool = new Pools.SynchronizedPool<>(size);
        return new FactoryBackedPool<>(pool, factory, (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
    }

    /**
     * Generates a list pool.
     * @param <T> The type of list elements.
     *
     */
    public static <T> Pools.Pool<List<T>> createListPool() {
        final Pools.SynchronizedPool<List<T>> pool = new Pools.SynchronizedPool<>(
                DEFAULT_LIST_POOL_SIZE);
        // List pools are fixed at DEFAULT_LIST_POOL_SIZE, which is 20. ListResetter runs on every
        // list before it goes back to the pool.
        return new FactoryBackedPool<>(pool, new ListFactory<T>(), new ListResetter<T>());
    }

    /**
     * Wraps another pool and adds three things: creation on demand, a released flag for Poolable
     * objects, and a reset on every return.
     */
    public static final class FactoryBackedPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryBackedPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // When pool.acquire() yields null, a new instance comes from the factory. New and recycled
            // objects both have their released flag cleared below.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(
                        TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Poolable objects must return a PoolState.Impl from getState, or this cast throws
            // ClassCastException.
            if (result instanceof Poolable) {
                // The object leaves the pool, so it is no longer marked as released
                ((PoolState.Impl) ((Poolable) result).getState()).released = false;
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set and the reset runs before pool.release(instance) is called, whatever that
            // call returns.
            if (instance instanceof Poolable) {
                ((PoolState.Impl) ((Poolable) instance).getState()).released = true;
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /** Creates an empty list for the list pool. */
    public static final class ListFactory<T> implements Factory<List<T>> {
        @Override
        public List<T> create() {
            return new ArrayList<>();
        }
    }

    /** Empties a list before it goes back to the list pool. */
    public static final class ListResetter<T> implements Resetter<List<T>> {
        @Override
        public void reset(List<T> object) {
            object.clear();
        }
    }

    private static final int DEFAULT_LIST_POOL_SIZE = 20;
    private static final String TAG = "FactoryPools";
}
