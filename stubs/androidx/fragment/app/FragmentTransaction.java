// Stand-in for androidx.fragment:fragment (FragmentTransaction): a list of add, replace and remove
// operations that its FragmentManager runs, in order, once committed.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();

    private static final class Op {
        final int cmd, containerId;
        final Fragment fragment;
        final String tag;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Adds a fragment with no view container, such as a dialog fragment. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        mOps.add(new Op(OP_ADD, fragment, 0, tag));
        return this;
    }

    /** Removes the fragments in the container, then adds this one there. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Op(OP_REPLACE, fragment, containerViewId, null));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, 0, null));
        return this;
    }

    /** The operations run on the main looper after the caller returns. */
    public int commit() {
        mManager.enqueue(this);
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    void run() {
        for (Op op : mOps) {
            if (op.cmd == OP_REMOVE) {
                mManager.removeFragment(op.fragment);
                continue;
            }
            if (op.cmd == OP_REPLACE)
                for (Fragment old : new ArrayList<>(mManager.mAdded))
                    if (old.mContainerId == op.containerId) mManager.removeFragment(old);
            op.fragment.mContainerId = op.containerId;
            op.fragment.mTag = op.tag;
            mManager.addFragment(op.fragment);
        }
    }
}
