/*
 * Defines a Binder interface with one call that passes a song object, or null, from one process to
 * another. The stub receives transactions, rebuilds the song from the Parcel and calls sendSong.
 * The proxy packs the song into a Parcel and sends it through the remote binder. asInterface
 * chooses between the local object and a proxy. Both sides must agree on the descriptor string,
 * the transaction code, and the layout: a presence int followed by the song's own parcel data.
 */
package com.zaltatro.framework.mirrordata.dto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.framework.mirrordata.dto.song.KGMusicWrapperLite;

public interface ISuppDataTransfer
  extends IInterface
{
  public abstract void sendSong(KGMusicWrapperLite song)
    throws RemoteException;

  public static abstract class SuppDataTransferStub extends Binder
    implements ISuppDataTransfer
  {
    public SuppDataTransferStub()
    {
      // Registers this object under the descriptor, so queryLocalInterface in the same process
      // returns it instead of null.
      attachInterface(this, "com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
    }

    public static ISuppDataTransfer asInterface(IBinder binder)
    {
      ISuppDataTransfer result;
      if (binder == null)
        result = null;
      else
      {
        // In the same process the stub itself is returned and calls run directly with no
        // marshalling. Otherwise a proxy wraps the binder.
        IInterface iin = binder.queryLocalInterface("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        if ((iin != null) && ((iin instanceof ISuppDataTransfer)))
          result = (ISuppDataTransfer)iin;
        else
          result = new SuppDataTransferProxy(binder);
      }
      return result;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean result = true;
      switch (code)
      {
      case IBinder.FIRST_CALL_TRANSACTION:
      {
        data.enforceInterface("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        KGMusicWrapperLite song;
        // The leading int is the presence flag written by the proxy. 0 means nothing follows, and
        // sendSong receives null.
        if (data.readInt() != 0)
          song = KGMusicWrapperLite.CREATOR.createFromParcel(data);
        else
          song = null;
        sendSong(song);
        // Writes the no-exception marker that the proxy's readException consumes.
        reply.writeNoException();
        break;
      }
      case INTERFACE_TRANSACTION:
        reply.writeString("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
        break;
      default:
        // Codes not handled here go to Binder's default handling, which may return false.
        result = super.onTransact(code, data, reply, flags);
        break;
      }
      return result;
    }

    private static class SuppDataTransferProxy
      implements ISuppDataTransfer
    {
      private IBinder remote;

      SuppDataTransferProxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public void sendSong(KGMusicWrapperLite song)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer");
          if (song != null)
          {
            data.writeInt(1);
            song.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The code must match the case in onTransact. Flags 0 make the call wait for the reply.
          this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
          // Rethrows on this side any exception the remote side wrote into the reply.
          reply.readException();
        }
        finally
        {
          // The finally block returns both parcels to the pool even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
