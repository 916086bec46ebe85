package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment manager, over the platform one: a() begins a
 * transaction, whose a(id, fragment) adds a fragment and a() commits.
 */
public class t {
    final FragmentManager manager;

    public t(FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerViewId, android.app.Fragment fragment) {
            transaction.add(containerViewId, fragment);
            return this;
        }

        public int a() {
            return transaction.commit();
        }
    }
}
