/*
 * Works out which subscriber identity (IMSI) the device is using, and builds request values keyed
 * on it. getImsi tries the SIM info cache, then TelephonyManager, then the last value saved in
 * ProxyPreferences. getFreeFlowImsi instead picks the card whose data connection is up, and falls
 * back to the stored standard SIM when nothing is found off Wi-Fi. Both selection paths also write
 * the IMSIs they see into the "UnicomV2" shared preferences under imsi_0 and imsi_1. The prefix
 * checks, calendar comparisons, MD5 header and sign builders and date parsing helpers keep no
 * state apart from the cached sign key.
 */
package com.zaltatro.common.business.unicom.imsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet2.ChinanetDialogPreferences;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.business.unicom.entity.SimCardInfo;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.common.utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UnicomImsiUtils {
  /**
   * Returns the first non-empty result of three sources in order. The result can still be empty or
   * null if all three fail, because getImsiFromSimInfo may return null and TextUtils.isEmpty
   * treats null as empty.
   */
  public static String getImsi() {
    String imsi = getImsiFromSimInfo(KGCommonApplication.getAppContext());
    if (TextUtils.isEmpty(imsi))
      imsi = getImsiFromTelephony();
    if (TextUtils.isEmpty(imsi))
      imsi = ProxyPreferences.getInstance().getCurrentAvailableSim();
    return imsi;
  }

  /**
   * Reads the subscriber ID only when getSimState() is 5 (SIM_STATE_READY). State 1
   * (SIM_STATE_ABSENT) clears the saved available SIM and returns "". Any other state returns ""
   * without touching preferences.
   */
  public static String getImsiFromTelephony() {
    String imsi = "";
    try {
      TelephonyManager telManager = (TelephonyManager)KGCommonApplication.getAppContext().getSystemService("phone");
      if (telManager == null) {
        imsi = ProxyPreferences.getInstance().getCurrentAvailableSim();
      } else if (telManager.getSimState() == 5) {
        imsi = telManager.getSubscriberId();
        if (TextUtils.isEmpty(imsi))
          imsi = ProxyPreferences.getInstance().getCurrentAvailableSim(); 
      } else if (telManager.getSimState() == 1) {
        // Clearing here means the fallback in getImsi and the sign key source also see an empty
        // SIM afterwards.
        ProxyPreferences.getInstance().setCurrentAvailableSim("");
      } 
    } catch (Exception|NoSuchMethodError e) {
      imsi = ProxyPreferences.getInstance().getCurrentAvailableSim();
    } 
    return imsi;
  }

  //确定使用哪张卡流量
  public static String getFreeFlowImsi() {
    String imsi = getImsiWithDataState(KGCommonApplication.getAppContext());
    // This is stored before any fallback below, so the saved traffic SIM is the data-state result,
    // possibly empty, not the standard SIM chosen afterwards.
    ChinanetDialogPreferences.getInstance().setCurrentTrafficSim(imsi);
    // The fallback runs only off Wi-Fi. On Wi-Fi an empty result is returned as is.
    if(!NetworkUtils.isWifi(KGCommonApplication.getAppContext()) && TextUtils.isEmpty(imsi)) {
      DebugLog.logErrorAll("GetIMSIInfo_Utils", "非wifi网络下，获取当前走流量卡为空");
      if (SimInfoCache.getInstance(KGCommonApplication.getAppContext()).getSimType() < 2) {
        //卡小于等于1,直接取代理存储的imsi
        imsi = ProxyPreferences.getInstance().getCurrentStandradSim();
        DebugLog.logErrorAll("GetIMSIInfo_Utils", "卡<2，返回免流imsi:" + imsi);
      } else {
        //卡不少于2，但数据流量卡获取不到
        DebugLog.logErrorAll("GetIMSIInfo_Utils", "卡>2，返回免流imsi:" + imsi);
        String imsi0 = ProxyStatusUtil.getUnicomImsi();
        String imsi1 = ProxyStatusUtil.getChinaNetImsi();
        DebugLog.logErrorAll("GetIMSIInfo_Utils", "imsi0：" + imsi0 + "imsi1:" + imsi1);
        // The stored standard SIM is used only when both cached IMSIs pass isUnicomSim. Otherwise
        // imsi stays empty.
        if (isUnicomSim(imsi0) && isUnicomSim(imsi1)) {
          DebugLog.logErrorAll("GetIMSIInfo_Utils", "都是联通卡，返回标准卡" + imsi);
          imsi = ProxyPreferences.getInstance().getCurrentStandradSim();
        }
      }
    }
    DebugLog.logErrorAll("GetIMSIInfo_Utils", "当前走流量的卡:" + imsi);
    return imsi;
  }

  /**
   * Applies the same prefix test as isUnicomSim to getImsi(), so it reflects the whole fallback
   * chain, including a stored SIM when no card can be read.
   */
  public static boolean isUnicomCard() {
    boolean result = false;
    String sim = getImsi();
    if (!TextUtils.isEmpty(sim)) {
      if (sim.startsWith("46001") || sim.startsWith("46006") || sim.startsWith("46009"))
        result = true; 
    } 
    return result;
  }

  /**
   * True only for a non-empty string starting with one of four prefixes. Null or "" gives false,
   * and only the leading characters are compared.
   */
  public static boolean isMobileSim(String sim) {
    boolean result = false;
    if (!TextUtils.isEmpty(sim)) {
      if (sim.startsWith("46000") || sim.startsWith("46002") || sim.startsWith("46004") || sim.startsWith("46007"))
        result = true; 
    } 
    return result;
  }

  /**
   * The selection logic in getImsiFromSimInfo and getFreeFlowImsi relies on this three-prefix
   * test.
   */
  public static boolean isUnicomSim(String sim) {
    boolean result = false;
    if (!TextUtils.isEmpty(sim))
      if (sim.startsWith("46001") || sim.startsWith("46006") || sim.startsWith("46009"))
        result = true;  
    return result;
  }

  /**
   * Four prefixes, one of which starts with 204 rather than 460.
   */
  public static boolean isTelecomSim(String sim) {
    boolean result = false;
    if (!TextUtils.isEmpty(sim)) {
      if (sim.startsWith("46003") || sim.startsWith("46005") || sim.startsWith("20404") || sim.startsWith("46011"))
        result = true; 
    } 
    return result;
  }

  /**
   * Equivalent to isTelecomSim(getImsi()).
   */
  public static boolean isTelecomCard() {
    boolean result = false;
    String sim = getImsi();
    if (!TextUtils.isEmpty(sim))
      if (sim.startsWith("46003") || sim.startsWith("46005") || sim.startsWith("20404") || sim.startsWith("46011"))
        result = true;  
    return result;
  }

  /**
   * Fields 1 and 2 are Calendar.YEAR and Calendar.MONTH in the default time zone. The same month
   * in two different years is therefore not the same month.
   */
  public static boolean isSameMonth(long time1, long time2) {
    boolean same = false;
    Calendar date1 = Calendar.getInstance();
    date1.setTimeInMillis(time1);
    Calendar date2 = Calendar.getInstance();
    date2.setTimeInMillis(time2);
    if (date1.get(1) == date2.get(1) && date1.get(2) == date2.get(2))
      same = true; 
    return same;
  }

  /**
   * Adds field 5, Calendar.DAY_OF_MONTH, to the year and month check, so both times must fall on
   * one local calendar day.
   */
  public static boolean isSameDay(long time1, long time2) {
    boolean same = false;
    Calendar date1 = Calendar.getInstance();
    date1.setTimeInMillis(time1);
    Calendar date2 = Calendar.getInstance();
    date2.setTimeInMillis(time2);
    if (date1.get(1) == date2.get(1) && date1.get(2) == date2.get(2) && date1.get(5) == date2.get(5))
      same = true; 
    return same;
  }

  /**
   * Caches the value built by getSignKey.
   */
  private static String signKey = null;

  /**
   * Computed lazily as the MD5 of the channel followed by the current available SIM. Once
   * non-empty, it is kept for the rest of the process even if the stored SIM changes later.
   */
  public static String getSignKey() {
    if (TextUtils.isEmpty(signKey)) {
      Encryption encryption = new Encryption();
      signKey = encryption.md5(AppInfoUtils.getChannel(KGCommonApplication.getAppContext()) + ProxyPreferences.getInstance().getCurrentAvailableSim());
    }
    return signKey;
  }

  /**
   * Produces "union|userId|phone|sim|md5|signKey". The SIM is read from ProxyPreferences twice,
   * once for the hash and once for the header.
   */
  public static String buildUnicomHeaderKey(int userId, String phoneNumber) {
    StringBuilder keyBuilder = new StringBuilder();
    keyBuilder.append("union")
      .append(userId)
      .append(phoneNumber)
      .append(ProxyPreferences.getInstance().getCurrentAvailableSim())
      .append("YOUR_SIGN_SALT");
    // Hashes the parts joined without separators. For example, userId 7, phone "p" and sim "s"
    // give the MD5 of "union7ps" followed by the salt.
    String md5 = (new Encryption()).md5(keyBuilder.toString());
    StringBuilder headerBuilder = new StringBuilder();
    headerBuilder.append("union|")
      .append(userId)
      .append("|")
      .append(phoneNumber)
      .append("|")
      .append(ProxyPreferences.getInstance().getCurrentAvailableSim())
      .append("|")
      .append(md5)
      .append("|")
      .append(getSignKey());
    DebugLog.logErrorAll("unicom", "generateUnicomHeaderKey:" + headerBuilder.toString());
    return headerBuilder.toString();
  }

  /**
   * MD5 over the app id, secret, url, timestamp and phone number, concatenated in that order. It
   * is lowercased so the output does not depend on the hex case Encryption.md5 uses.
   */
  public static String buildRequestSign(String timestamp, String url, String phoneNumber) {
    StringBuilder keyBuilder = new StringBuilder();
    keyBuilder.append("YOUR_APP_ID")
      .append("YOUR_APP_SECRET")
      .append(url)
      .append(timestamp)
      .append(phoneNumber);
    Encryption encryption = new Encryption();
    String md5 = encryption.md5(keyBuilder.toString());
    return md5.toLowerCase();
  }

  //选择哪张卡
  private static String getImsiFromSimInfo(Context context) {
    SimInfoCache getIMSIInfoUtil = SimInfoCache.getInstance(context);
    String imsiString = null;
    int simCount = getIMSIInfoUtil.getSimStatus();
    // A status other than 1 or 2 queries the full info. If that reports a single SIM, it stores
    // false and returns null, so getImsi falls through to TelephonyManager.
    if (simCount != 1 && simCount != 2) {
      SimCardInfo getIMSIInfo = getIMSIInfoUtil.getSimInfo();
      if (getIMSIInfo.isDoubleSim()) {
        getIMSIInfoUtil.saveDoubleSim(true);
        saveImsi(context, "imsi_0", getIMSIInfo.getImsi());
        saveImsi(context, "imsi_1", getIMSIInfo.getSecondImsi());
        // With both IMSIs present, the first card wins if it passes isUnicomSim, then the second.
        // If neither passes, the result is "" rather than either card.
        if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          if (isUnicomSim(getIMSIInfo.getImsi())) {
            imsiString = getIMSIInfo.getImsi();
          } else if (isUnicomSim(getIMSIInfo.getSecondImsi())) {
            imsiString = getIMSIInfo.getSecondImsi();
          } else {
            imsiString = "";
          }
        } else if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) || !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
            imsiString = getIMSIInfo.getImsi();
          } else if (TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
            imsiString = getIMSIInfo.getSecondImsi();
          }
        } else {
          imsiString = "";
        }
      } else {
        getIMSIInfoUtil.saveDoubleSim(false);
      }
    } else if (simCount == 1) {
      SimCardInfo getIMSIInfo = getIMSIInfoUtil.getSimInfoBrief();
      imsiString = getIMSIInfo.getImsi();
      saveImsi(context, "imsi_0", getIMSIInfo.getImsi());
    } else if (simCount == 2) {
      SimCardInfo getIMSIInfo = getIMSIInfoUtil.getSimInfo();
      saveImsi(context, "imsi_0", getIMSIInfo.getImsi());
      saveImsi(context, "imsi_1", getIMSIInfo.getSecondImsi());
      if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
        if (isUnicomSim(getIMSIInfo.getImsi())) {
          imsiString = getIMSIInfo.getImsi();
        } else if (isUnicomSim(getIMSIInfo.getSecondImsi())) {
          imsiString = getIMSIInfo.getSecondImsi();
        } else {
          imsiString = "";
        }
      } else if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) || !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
        if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          imsiString = getIMSIInfo.getImsi();
        } else if (TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          imsiString = getIMSIInfo.getSecondImsi();
        }
      } else {
        imsiString = "";
      }
    }
    return imsiString;
  }

  //按数据连接状态确定走流量的卡
  private static String getImsiWithDataState(Context context) {
    SimInfoCache getIMSIInfoUtil = SimInfoCache.getInstance(context);
    String imsiString = null;
    int simCount = getIMSIInfoUtil.getSimStatus();
    if (simCount != 1 && simCount != 2) {
      SimCardInfo getIMSIInfo = getIMSIInfoUtil.getSimInfo();
      if (getIMSIInfo.isDoubleSim()) {
        getIMSIInfoUtil.saveDoubleSim(true);
        saveImsi(context, "imsi_0", getIMSIInfo.getImsi());
        saveImsi(context, "imsi_1", getIMSIInfo.getSecondImsi());
        if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          // "2" is the value of TelephonyManager.DATA_CONNECTED. The first card is checked first,
          // so if both report "2", the first wins.
          if (!TextUtils.isEmpty(getIMSIInfo.getDataState()) && getIMSIInfo.getDataState().equals("2")) {
            imsiString = getIMSIInfo.getImsi();
          } else if (!TextUtils.isEmpty(getIMSIInfo.getSecondDataState()) && getIMSIInfo.getSecondDataState().equals("2")) {
            imsiString = getIMSIInfo.getSecondImsi();
          } else {
            imsiString = "";
          }
        } else if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) || !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          // A lone card is returned only if its own data state is "2". Otherwise imsiString stays
          // null and the final fallback runs.
          if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
            if (!TextUtils.isEmpty(getIMSIInfo.getDataState()) && getIMSIInfo.getDataState().equals("2"))
              imsiString = getIMSIInfo.getImsi();
          } else if (TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
            if (!TextUtils.isEmpty(getIMSIInfo.getSecondDataState()) && getIMSIInfo.getSecondDataState().equals("2"))
              imsiString = getIMSIInfo.getSecondImsi();
          }
        } else {
          imsiString = "";
        }
      } else {
        getIMSIInfoUtil.saveDoubleSim(false);
        imsiString = getImsiBySubscriber(context);
        DebugLog.logErrorAll("GetIMSIInfo_Utils", "GetIMSIInfo_Utils simCount != 1 && simCount != 2 else imsiString:" + imsiString);
      }
    } else if (simCount == 1) {
      imsiString = getImsiBySubscriber(context);
    } else if(simCount == 2) {
      SimCardInfo getIMSIInfo = getIMSIInfoUtil.getSimInfo();
      saveImsi(context, "imsi_0", getIMSIInfo.getImsi());
      saveImsi(context, "imsi_1", getIMSIInfo.getSecondImsi());
      if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
        if (!TextUtils.isEmpty(getIMSIInfo.getDataState()) && getIMSIInfo.getDataState().equals("2")) {
          imsiString = getIMSIInfo.getImsi();
        } else if (!TextUtils.isEmpty(getIMSIInfo.getSecondDataState()) && getIMSIInfo.getSecondDataState().equals("2")) {
          imsiString = getIMSIInfo.getSecondImsi();
        } else {
          imsiString = "";
        }
      } else if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) || !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
        if (!TextUtils.isEmpty(getIMSIInfo.getImsi()) && TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          if (!TextUtils.isEmpty(getIMSIInfo.getDataState()) && getIMSIInfo.getDataState().equals("2"))
            imsiString = getIMSIInfo.getImsi();
        } else if (TextUtils.isEmpty(getIMSIInfo.getImsi()) && !TextUtils.isEmpty(getIMSIInfo.getSecondImsi())) {
          if (!TextUtils.isEmpty(getIMSIInfo.getSecondDataState()) && getIMSIInfo.getSecondDataState().equals("2"))
            imsiString = getIMSIInfo.getSecondImsi();
        }
      } else {
        imsiString = "";
      }
    }
    // Any null or empty result, including "" from the branches above, falls back to the
    // single-card query. In the status-1 path that runs getImsiBySubscriber a second time.
    if (TextUtils.isEmpty(imsiString))
      imsiString = getImsiBySubscriber(context);
    return imsiString;
  }

  /**
   * Returns the subscriber ID only when getDataState() is 2 (DATA_CONNECTED), otherwise "". A
   * non-empty ID is still saved as imsi_0 whatever the data state.
   */
  public static String getImsiBySubscriber(Context context) {
    String imsiString = "";
    String imsi_0 = "";
    String dataState_0 = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
      imsi_0 = telephonyManager.getSubscriberId();
      // Made into a string so it can be compared with "2" below.
      dataState_0 = "" + telephonyManager.getDataState();
    } catch (SecurityException|NoSuchMethodError securityException) {
      imsi_0 = "";
    }
    if (String.valueOf(2).equals(dataState_0))
      imsiString = imsi_0; 
    if (!TextUtils.isEmpty(imsi_0))
      saveImsi(context, "imsi_0", imsi_0); 
    DebugLog.logErrorAll("GetIMSIInfo_Utils", "还是获取不到imsi卡，那么尝试单卡，imsi_0:" + imsiString);
    return imsiString;
  }

  /**
   * Writes to the private "UnicomV2" preferences (mode 0 is MODE_PRIVATE) synchronously through
   * commit. Failures are printed and swallowed, so callers carry on.
   */
  public static void saveImsi(Context mContext, String name, String value) {
    try {
      SharedPreferences settings = mContext.getSharedPreferences("UnicomV2", 0);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(name, value);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (NoSuchMethodError e) {
      e.printStackTrace();
    } 
  }

  /**
   * Returns null for a key that was never saved.
   */
  public static String loadImsi(Context mContext, String name) {
    SharedPreferences settings = mContext.getSharedPreferences("UnicomV2", 0);
    return settings.getString(name, null);
  }

  /**
   * Returns null when strTime cannot be parsed, because the exception is swallowed. An invalid
   * pattern makes the SimpleDateFormat constructor throw before the try. Parsing uses the default
   * locale and time zone.
   */
  public static Date parseDate(String strTime, String formatType) throws ParseException {
    SimpleDateFormat formatter = new SimpleDateFormat(formatType);
    Date date = null;
    try {
      date = formatter.parse(strTime);
    } catch (Exception e) {}
    return date;
  }

  /**
   * Expects a 14-digit year, month, day, hour, minute, second string. Anything unparsable yields
   * 0L instead of an exception.
   */
  public static long parseTimeMillis(String strTime) throws ParseException {
    String formatType = "yyyyMMddHHmmss";
    Date date = parseDate(strTime, formatType);
    return (date == null) ? 0L : toMillis(date);
  }

  /**
   * Has no null check. parseTimeMillis avoids calling it with a null date.
   */
  public static long toMillis(Date date) {
    return date.getTime();
  }
}
