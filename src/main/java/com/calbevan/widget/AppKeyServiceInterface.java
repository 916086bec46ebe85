/*
 * Declares the two app key queries that AppKeyServiceStub dispatches from Binder transactions.
 */
package com.calbevan.widget;

import android.os.IInterface;

public interface AppKeyServiceInterface extends IInterface {
    boolean appkeyEnabled(String appId);

    boolean appkeyEnabled(String appId, String packageName);
}
