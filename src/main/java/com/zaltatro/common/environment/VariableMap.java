package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.utils.DebugLog;

import java.util.ConcurrentModificationException;
import java.util.HashMap;

/**
 * The map crosses the parcel as a Serializable inside a Bundle under key "map", so every value it
 * holds must be Serializable.
 */
public class VariableMap implements Parcelable {
  private HashMap<Integer, Object> map;
  
  public VariableMap(HashMap<Integer, Object> map) {
    setMap(map);
  }
  
  public int describeContents() {
    return 0;
  }
  
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("map", this.map);
    int start = dest.dataPosition();
    try {
      dest.writeBundle(bundle);
    } catch (ConcurrentModificationException e) {
      // A concurrent change to the map while it is written is logged, not rethrown; the partial
      // data is dropped and a null bundle is written, which the reader turns into an empty map.
      DebugLog.logErrorDefault(Log.getStackTraceString(e));
      dest.setDataPosition(start);
      dest.setDataSize(start);
      dest.writeBundle(null);
    } 
  }
  
  public HashMap<Integer, Object> getMap() {
    return this.map;
  }
  
  public void setMap(HashMap<Integer, Object> map) {
    this.map = map;
  }
  
  public static final Parcelable.Creator<VariableMap> CREATOR = new Parcelable.Creator<VariableMap>() {
      public VariableMap createFromParcel(Parcel source) {
        Bundle bundle = source.readBundle();
        VariableMap mapBundle = null;
        if (bundle != null) {
          // The map may hold UnicomServerStatus values, so its class loader is needed to unpack it.
          bundle.setClassLoader(UnicomServerStatus.class.getClassLoader());
          HashMap<Integer, Object> map = (HashMap<Integer, Object>)bundle.getSerializable("map");
          mapBundle = new VariableMap(map);
        } else {
          // A null bundle gives an empty map, never a null one.
          mapBundle = new VariableMap(new HashMap<>());
        } 
        return mapBundle;
      }
      
      public VariableMap[] newArray(int size) {
        return null;
      }
    };
}
