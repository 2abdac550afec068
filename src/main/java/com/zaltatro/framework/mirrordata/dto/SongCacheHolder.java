/*
 * Receives songs over the binder interface, keeps the latest one in a static map and forwards it
 * to MirrorDataManager.
 */
package com.zaltatro.framework.mirrordata.dto;

import android.os.RemoteException;

import com.zaltatro.common.utils.Assertions;
import com.zaltatro.framework.mirrordata.MirrorDataManager;
import com.zaltatro.framework.mirrordata.dto.song.KGMusicWrapperLite;

import java.util.LinkedHashMap;
import java.util.Map;

public class SongCacheHolder
{
  private static Map<Short, Object> songCache = new LinkedHashMap<>();

  public static class SongTransferReceiver extends ISuppDataTransfer.SuppDataTransferStub
  {
    @Override
    public void sendSong(KGMusicWrapperLite song)
      throws RemoteException
    {
      Assertions.check();
      // The key is always 1, so each call replaces the previous entry. A null song is stored and
      // forwarded too.
      SongCacheHolder.songCache.put(Short.valueOf((short)1), song);
      MirrorDataManager.getInstance().onSongReceived(song);
    }
  }
}
