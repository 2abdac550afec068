package com.zaltatro.framework.mirrordata.dto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.mirrordata.dto.song.KGMusicWrapperLite;

/**
 * Binder interface with one call. Stub and proxy must agree on the descriptor string, on
 * transaction code 1 and on the payload layout: a presence flag, then the song.
 */
public interface ISuppDataTransfer
  extends IInterface
{
  public abstract void sendSong(KGMusicWrapperLite paramKGMusicWrapperLite)
    throws RemoteException;

  public static abstract class SuppDataTransferStub extends Binder
    implements ISuppDataTransfer
  {
    public SuppDataTransferStub()
    {
      attachInterface(this, "com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
    }

    /**
     * A null binder gives null. A binder in this process gives its local object directly. Any
     * other binder is wrapped in a proxy that marshals each call.
     */
    public static ISuppDataTransfer asInterface(IBinder paramIBinder)
    {
      ISuppDataTransfer localObject;
      if (paramIBinder == null)
        localObject = null;
      else
      {
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        if ((localIInterface != null) && ((localIInterface instanceof ISuppDataTransfer)))
          localObject = (ISuppDataTransfer)localIInterface;
        else
          localObject = new SuppDataTransferProxy(paramIBinder);
      }
      return localObject;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      switch (paramInt1)
      {
      case 1:
      {
        // Rejects a parcel whose leading token is not the descriptor the proxy writes first.
        paramParcel1.enforceInterface("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        KGMusicWrapperLite localKGMusicWrapperLite;
        // The leading int is a presence flag. Zero means the caller passed null, so null is
        // delivered to sendSong.
        if (paramParcel1.readInt() != 0)
          localKGMusicWrapperLite = KGMusicWrapperLite.CREATOR.createFromParcel(paramParcel1);
        else
          localKGMusicWrapperLite = null;
        sendSong(localKGMusicWrapperLite);
        paramParcel2.writeNoException();
        break;
      }
      // This code is not dispatched to sendSong; the reply is just the descriptor string.
      case 1598968902:
        paramParcel2.writeString("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        break;
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      }
      return bool;
    }

    private static class SuppDataTransferProxy
      implements ISuppDataTransfer
    {
      private IBinder remote;

      SuppDataTransferProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public void sendSong(KGMusicWrapperLite paramKGMusicWrapperLite)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
          if (paramKGMusicWrapperLite != null)
          {
            localParcel1.writeInt(1);
            paramKGMusicWrapperLite.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Code 1 must match the case in onTransact. Flags 0 make the call wait for the reply.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows here any exception the remote side wrote into the reply.
          localParcel2.readException();
        }
        finally
        {
          // Both parcels are recycled even when transact or readException throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
