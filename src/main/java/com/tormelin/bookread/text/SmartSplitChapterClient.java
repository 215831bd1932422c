/*
 * Defines a binder interface with two calls, splitChapter and cancelSplit, each taking a chapter
 * index. Stub is the receiving side: a subclass implements both methods, and onTransact unpacks
 * incoming parcels and calls them. Proxy is the sending side for a binder in another process: it
 * writes the interface token and the index, sends the call, and rethrows any exception the remote
 * side reported. asInterface chooses between the two. DefaultImpl has empty bodies and can be
 * registered through setDefaultImpl as the fallback that Proxy uses.
 */
package com.tormelin.bookread.text;

public interface SmartSplitChapterClient extends android.os.IInterface
{
  /** Default implementation for SmartSplitChapterClient. */
  public static class DefaultImpl implements com.tormelin.bookread.text.SmartSplitChapterClient
  {
    @Override public void splitChapter(int chapterIndex) throws android.os.RemoteException
    {
    }
    @Override public void cancelSplit(int chapterIndex) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tormelin.bookread.text.SmartSplitChapterClient
  {
    private static final java.lang.String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterClient";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface return this object to callers in the
      // same process, so those callers skip parceling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tormelin.bookread.text.SmartSplitChapterClient interface,
     * generating a proxy if needed.
     */
    public static com.tormelin.bookread.text.SmartSplitChapterClient asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null local interface means the binder lives in this process and is used directly.
      // Otherwise every call goes through a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tormelin.bookread.text.SmartSplitChapterClient))) {
        return ((com.tormelin.bookread.text.SmartSplitChapterClient)iin);
      }
      return new com.tormelin.bookread.text.SmartSplitChapterClient.Stub.Proxy(obj);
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
        // This is handled before any token check, so a caller can ask for the interface name
        // without sending a token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
      }
      switch (code)
      {
        case TRANSACTION_cancelSplit:
        {
          // Rejects a parcel whose interface token does not match DESCRIPTOR by throwing
          // SecurityException.
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.cancelSplit(_arg0);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_splitChapter:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.splitChapter(_arg0);
          reply.writeNoException();
          break;
        }
        default:
        {
          // Codes not listed here go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements com.tormelin.bookread.text.SmartSplitChapterClient
    {
      public static com.tormelin.bookread.text.SmartSplitChapterClient sDefaultImpl;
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
      @Override public void splitChapter(int chapterIndex) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(chapterIndex);
          // Flag 0 makes this a two-way call that waits for the reply. If transact returns false
          // and a default implementation is set, the call runs on that object instead and the
          // reply is not read.
          boolean _status = mRemote.transact(Stub.TRANSACTION_splitChapter, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().splitChapter(chapterIndex);
            return;
          }
          _reply.readException();
        }
        finally {
          // Both parcels go back to the pool in finally, even when transact throws
          // RemoteException.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void cancelSplit(int chapterIndex) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(chapterIndex);
          boolean _status = mRemote.transact(Stub.TRANSACTION_cancelSplit, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().cancelSplit(chapterIndex);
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
     * Each code is FIRST_CALL_TRANSACTION plus an offset: 0 for cancelSplit and 1 for
     * splitChapter. Caller and receiver must use the same numbers.
     */
    static final int TRANSACTION_cancelSplit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_splitChapter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static boolean setDefaultImpl(com.tormelin.bookread.text.SmartSplitChapterClient impl) {
      // Only one fallback can be set. A second call when one is already set throws, and a null
      // argument is ignored and returns false.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.tormelin.bookread.text.SmartSplitChapterClient getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void splitChapter(int chapterIndex) throws android.os.RemoteException;
  public void cancelSplit(int chapterIndex) throws android.os.RemoteException;
}
