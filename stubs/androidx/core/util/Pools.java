// Stand-in for androidx.core:core (Pools): object pools as Glide and the app's FactoryPools use them.
package androidx.core.util;

public final class Pools {
    private Pools() {
    }

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        private final Object[] pool;
        private int poolSize;

        /**
         * A size of zero is not rejected here, while the real class throws
         * IllegalArgumentException.
         */
        public SimplePool(int maxPoolSize) {
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (poolSize == 0) return null;
            T instance = (T) pool[--poolSize];
            pool[poolSize] = null;
            return instance;
        }

        @Override
        public boolean release(T instance) {
            // Releasing an instance that is already pooled is not rejected here, while the real
            // class throws IllegalStateException.
            if (poolSize == pool.length) return false;
            pool[poolSize++] = instance;
            return true;
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {
        private final Object lock = new Object();

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                return super.release(instance);
            }
        }
    }
}
