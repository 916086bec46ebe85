/*
 * Turns incoming Binder transactions into calls on the two appkeyEnabled overloads, which a
 * subclass such as AppKeyBinder implements.
 */
package com.calbevan.widget;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppKeyServiceStub extends Binder implements AppKeyServiceInterface {

    public AppKeyServiceStub() {
        // Registers this object under the same descriptor that onTransact enforces, so a
        // same-process lookup of that descriptor returns this object directly.
        this.attachInterface(this, "com.calbevan.widget.IAppKeyService");
    }
    @Override
    public IBinder asBinder() {
        return this;
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = "com.calbevan.widget.IAppKeyService";
        boolean ret=true;
        switch(code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                break;
            case FIRST_CALL_TRANSACTION:
                // enforceInterface rejects a parcel whose interface token differs from the
                // descriptor; the second code then reads appId before packageName, the order the
                // caller must write them.
                data.enforceInterface(descriptor);
                ret = this.appkeyEnabled(data.readString());
                reply.writeNoException();
                reply.writeInt(ret?1:0);
                // onTransact's return value only says the code was handled; the real answer
                // travels in the reply as 1 or 0.
                ret = true;
                break;
            case FIRST_CALL_TRANSACTION + 1:
                data.enforceInterface(descriptor);
                ret = this.appkeyEnabled(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(ret?1:0);
                ret = true;
                break;
            default:
                ret = super.onTransact(code, data, reply, flags);
        }
        return ret;
    }

}
