package app.stream.pool;

/** The pool's record of an object: whether it is currently released to its pool. */
public abstract class PoolState {

    public static final class Impl extends PoolState {
        public volatile boolean released;
    }
}
