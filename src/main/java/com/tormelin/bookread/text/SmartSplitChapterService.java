/*
 * Defines a binder interface that controls chapter splitting: registerClient hands over a
 * SmartSplitChapterClient, and startSplit, stopSplit and reset take no arguments. Stub is the
 * receiving side, and its onTransact checks the token and sends each code to the matching abstract
 * method. Proxy is the sending side: it packs each call, waits for the reply and rethrows remote
 * exceptions. The client's binder travels inside the parcel, so the receiving side gets a
 * SmartSplitChapterClient it can call. DefaultImpl does nothing in each method and can be
 * registered as the object Proxy uses when a transaction returns false.
 */
package com.tormelin.bookread.text;

public interface SmartSplitChapterService extends android.os.IInterface
{
  /** Default implementation for SmartSplitChapterService. */
  public static class DefaultImpl implements com.tormelin.bookread.text.SmartSplitChapterService
  {
    @Override public void registerClient(com.tormelin.bookread.text.SmartSplitChapterClient client) throws android.os.RemoteException
    {
    }
    @Override public void startSplit() throws android.os.RemoteException
    {
    }
    @Override public void stopSplit() throws android.os.RemoteException
    {
    }
    @Override public void reset() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tormelin.bookread.text.SmartSplitChapterService
  {
    private static final java.lang.String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR is what lets asInterface, called in the same process, return
      // this object itself rather than a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tormelin.bookread.text.SmartSplitChapterService interface,
     * generating a proxy if needed.
     */
    public static com.tormelin.bookread.text.SmartSplitChapterService asInterface(android.os.IBinder obj)
    {
      // A null binder maps to null rather than to a Proxy around nothing.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tormelin.bookread.text.SmartSplitChapterService))) {
        return ((com.tormelin.bookread.text.SmartSplitChapterService)iin);
      }
      return new com.tormelin.bookread.text.SmartSplitChapterService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the standard interface query with the descriptor and returns at once, before
          // any token check.
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_registerClient:
        {
          data.enforceInterface(descriptor);
          com.tormelin.bookread.text.SmartSplitChapterClient _arg0;
          // Turns the received binder back into a SmartSplitChapterClient. That is a local object
          // if the client lives in this process, a client Proxy otherwise, or null if the caller
          // sent no client.
          _arg0 = com.tormelin.bookread.text.SmartSplitChapterClient.Stub.asInterface(data.readStrongBinder());
          this.registerClient(_arg0);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_startSplit:
        {
          data.enforceInterface(descriptor);
          // The argument-free calls only check the token, invoke the method, and write an empty
          // no-exception reply.
          this.startSplit();
          reply.writeNoException();
          break;
        }
        case TRANSACTION_stopSplit:
        {
          data.enforceInterface(descriptor);
          this.stopSplit();
          reply.writeNoException();
          break;
        }
        case TRANSACTION_reset:
        {
          data.enforceInterface(descriptor);
          this.reset();
          reply.writeNoException();
          break;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements com.tormelin.bookread.text.SmartSplitChapterService
    {
      public static com.tormelin.bookread.text.SmartSplitChapterService sDefaultImpl;
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void registerClient(com.tormelin.bookread.text.SmartSplitChapterClient client) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null client is sent as a null binder and arrives as a null client on the receiving
          // side.
          _data.writeStrongBinder(client != null ? client.asBinder() : null);
          // This is a synchronous call with flag 0. If transact returns false and a default
          // implementation is set, that object gets the original client object and the reply is
          // not read.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerClient(client);
            return;
          }
          // Rethrows any exception the receiving side wrote into the reply. A clean reply returns
          // normally.
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both parcels to the pool on every path, including the
          // early return through the default implementation.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startSplit() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is written because startSplit carries no arguments. stopSplit and reset
          // below follow the same steps with their own codes.
          boolean _status = mRemote.transact(Stub.TRANSACTION_startSplit, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startSplit();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopSplit() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopSplit, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopSplit();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void reset() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_reset, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().reset();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 3, in the order registerClient,
     * startSplit, stopSplit, reset. Both ends must use the same numbering, or calls reach the
     * wrong method.
     */
    static final int TRANSACTION_registerClient = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_startSplit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stopSplit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_reset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    public static boolean setDefaultImpl(com.tormelin.bookread.text.SmartSplitChapterService impl) {
      // The default implementation is one static field shared by every Proxy of this interface.
      // Setting it twice throws, and passing null leaves it unset and returns false.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tormelin.bookread.text.SmartSplitChapterService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerClient(com.tormelin.bookread.text.SmartSplitChapterClient client) throws android.os.RemoteException;
  public void startSplit() throws android.os.RemoteException;
  public void stopSplit() throws android.os.RemoteException;
  public void reset() throws android.os.RemoteException;
}
