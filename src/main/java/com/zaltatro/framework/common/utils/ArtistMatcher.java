/*
 * Splits song titles into artist and track by looking up pieces of the title in a case-insensitive
 * set of known artist names. getInstance creates one shared matcher and fills the static name sets
 * on first use. The names come from a file on external storage and, if that fails or yields under
 * 1000 names, also from a bundled raw resource. splitArtistAndTitle and matchArtist check
 * MatchCache before parsing and store what they compute. Parsing tries hyphen separators first,
 * then punctuation-delimited pieces, then a plain hyphen split or a fixed fallback artist string.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ArtistMatcher {
    private Context context;
    private int singerCount;
    /**
     * Set after any load attempt, even one that found no names, so getInstance does not retry an
     * empty load.
     */
    private boolean loaded = false;
    /**
     * Every lookup uses this lowercased set; it is static, so it is shared and outlives the
     * instance.
     */
    private static Set<String> lowerCaseNames = new HashSet<String>(2000);
    private static Set<String> originalNames = new HashSet<String>(2000);
    private static volatile ArtistMatcher instance = null;

    private ArtistMatcher () {
    }

    /**
     * The synchronized createInstance re-checks for null, so concurrent first calls share one
     * matcher. Loading runs on the calling thread and may block on file reads. Because loaded is
     * never reset, a later clearCache leaves the sets empty.
     */
    public static ArtistMatcher getInstance(Context context) {
      DebugLog.logError("ArtistMatcher","isSupport "+KGCommonApplication.isSupportProcess());
      if(KGCommonApplication.isSupportProcess())
        DebugLog.logStack("ArtistMatcher");
        if (instance == null) {
            createInstance(context);
        }
        if (instance.isEmpty() && !instance.loaded) {
            instance.load();
        }
        return instance;
    }

    private synchronized static void createInstance(Context context) {
        if (instance == null) {
            ArtistMatcher matcher = new ArtistMatcher();
            // Keeps the application context, since the matcher is held in a static field.
            matcher.context = context.getApplicationContext();
            instance = matcher;
        }
    }

    private synchronized void load() {
        DebugLog.logDebug("ArtistMatcher", "load");
        // Re-checked under the lock, so a thread that waited here does not read the sources into
        // the sets a second time.
        if (!instance.isEmpty()) {
            return;
        }
        boolean readCountEnough = loadFromSdcard();
        // Both sources add into the same sets, so the raw resource tops up a short external list
        // instead of replacing it.
        if (!readCountEnough || lowerCaseNames.size() < 1000) {
            loadFromRaw();
        }
        loaded = true;
        DebugLog.logDebug("ArtistMatcher", "load.end");
    }

    private boolean loadFromSdcard() {
        DebugLog.logDebug("ArtistMatcher", "loadFromSdcard");
        if (FileUtils.pathExists(StoragePaths.ShiquArtistDir)) {
            InputStream input = null;
            try {
                    input = new FileInputStream(new PathFile(StoragePaths.ShiquArtistDir));
                    return readSingers(input);
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
              IoUtils.closeQuietly(input);
            }
        }
        return false;
    }

    private boolean loadFromRaw() {
        DebugLog.logDebug("ArtistMatcher", "loadFromRaw");
        boolean readCountEnough = false;
        try {
            InputStream is = context.getResources().openRawResource(AppResources.raw.singers);
            readCountEnough = readSingers(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readCountEnough;
    }

    /**
     * Expects an integer header line, then one name per line. A missing or non-numeric header
     * returns false before any name is added. Otherwise up to 20000 names are read whatever the
     * header says, and it returns true even with no names; duplicates collapse in the sets.
     */
    private boolean readSingers(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            singerCount = Integer.valueOf(reader.readLine());
            String line = null;
            int count = 0;
            final int MaxLinePerLine = 20000;
            while ((line = reader.readLine()) != null && count < MaxLinePerLine) {
                lowerCaseNames.add(line.toLowerCase());
                originalNames.add(line);
                count++;
            }
            
            DebugLog.logDebug("ArtistMatcher","count:" + count + " map_size:" + lowerCaseNames.size());
            reader.close();
            is.close();
            return true;
        } catch (NumberFormatException e) {
        } catch (IOException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return false;
    }

    /**
     * 将歌手和歌曲分离
     * @return 0:歌手,1:歌曲
     */
    public String[] splitArtistAndTitle(String title) {
        // Returns artist at index 0 and track at index 1; cached and stored arrays are copies, so
        // callers may modify the result.
        long t1 = System.currentTimeMillis();
        String[] result = MatchCache.getInstance().getArtistAndTitle(title);
        if (result == null) {
          result = parseArtistAndTitle(title);
          MatchCache.getInstance().putArtistAndTitle(title, result);
        }

        DebugLog.logInfo("ArtistMatcher", "getArtistAndTrackTitle."+title+".timecost"+(System.currentTimeMillis()-t1));
        return result;
    }

    private String[] parseArtistAndTitle(String title) {
      String[] infoPackge = new String[2];
      boolean isContentsKey = false;
      if (TextUtils.isEmpty(title)) {
          infoPackge[0] = "未知歌手";
          infoPackge[1] = "";
      } else {
          // Only a separator after the first character counts, so a title that starts with one is
          // not split here.
          int pos = title.indexOf(" - ");
          if (pos > 0) {
              final String strFront = title.substring(0, pos);
              final String strTail = title.substring(pos + 3);
              isContentsKey = matchSeparatedParts(infoPackge, strFront, strTail);
          } else {
              pos = title.indexOf("-");
              if (pos > 0) {
                  final String strFront = title.substring(0, pos);
                  final String strTail = title.substring(pos + 1);
                  isContentsKey = matchSeparatedParts(infoPackge, strFront, strTail);
              }
          }
          // Runs only when no " - " sits after the first character; an unmatched " - " goes
          // straight to the final split below.
          if (!isContentsKey && title.indexOf(" - ") <= 0) {
              ArrayList<String> splits = splitByPunctuation(title.toLowerCase());
              // With fewer than two pieces, the fallback artist and the whole original title are
              // returned at once, skipping the hyphen fallback.
              if (splits != null && splits.size() > 1) {
                  int size = splits.size();
                  ArrayList<String> al = new ArrayList<String>();
                  int i = 0;
                  for (i = 0; i < size; i++) {
                    try {
                      if (lowerCaseNames.contains(splits.get(i))) {
                          al.add(splits.get(i));
                      }
                    } catch (ArrayIndexOutOfBoundsException e) {
                      e.printStackTrace();
                    }
                  }
                  // Each non-alphabetic match overwrites the result, but if the last match is
                  // letters only, the first match wins. For [X, y] with X non-alphabetic, both
                  // steps pick X; for [a, b], both letters only, a is picked. Results here are
                  // lowercase.
                  for (i = 0; i < al.size(); i++) {
                      if(!isAlphaOnly(al.get(i))) {
                          infoPackge[0] = al.get(i);
                          // The track is the lowercased title with every occurrence of the artist
                          // removed, then passed through stripPunctuation.
                          infoPackge[1] = stripPunctuation(title.toLowerCase().replace(infoPackge[0], ""));
                          isContentsKey = true;
                      }
                      if (i == al.size() - 1
                          && isAlphaOnly(al.get(i))) {
                          infoPackge[0] = al.get(0);
                          infoPackge[1] = stripPunctuation(title.toLowerCase().replace(infoPackge[0], ""));
                          isContentsKey = true;
                      }
                  }
              } else {
                  infoPackge[0] = "未知歌手";
                  infoPackge[1] = title;
                  return infoPackge;
              }
          }
          // 未匹配到歌手时按连字符分离
          if (!isContentsKey) {
              // Neither side is checked against the names here; "Foo-Bar" with no known name gives
              // artist "Foo" and track "Bar".
              pos = title.indexOf(" - ");
              if (pos > 0) {
                  infoPackge[0] = title.substring(0, pos);
                  infoPackge[1] = title.substring(pos + 3);
              } else {
                  pos = title.indexOf("-");
                  if (pos > 0) {
                      infoPackge[0] = title.substring(0, pos);
                      infoPackge[1] = title.substring(pos + 1);
                  } else {
                      infoPackge[0] = "未知歌手";
                      infoPackge[1] = title;
                  }
              }
          }
      }
      return infoPackge;

    }

    /**
     * Returns true on the first check that hits: the whole front part, any of its 、-separated
     * names, or the tail. Lookups are lowercased, while stored values keep their case. A tail hit
     * swaps the parts, so "Song - Name" gives artist "Name". For "A、B - Song" with only B known,
     * the artist is "A、B".
     */
    private boolean matchSeparatedParts(String[] infoPackge, final String strFront, final String strTail) {
        try {
            if (lowerCaseNames.contains(strFront.toLowerCase())) {
                infoPackge[0] = strFront;
                infoPackge[1] = strTail;
                return true;
            }
            if (strFront.indexOf("、") > 0) {
                String[] fakeSingers = strFront.split("、");
                if (fakeSingers != null && fakeSingers.length > 1) {
                    for (String fakeSinger: fakeSingers ) {
                        if(!TextUtils.isEmpty(fakeSinger)){
                            if (lowerCaseNames.contains(fakeSinger.toLowerCase())) {
                                infoPackge[0] = strFront;
                                infoPackge[1] = strTail;
                                return true;
                            }
                        }
                    }
                }
            }
            if (lowerCaseNames.contains(strTail.toLowerCase())) {
                infoPackge[0] = strTail;
                infoPackge[1] = strFront;
                return true;
            }
        } catch(ArrayIndexOutOfBoundsException e) {
          e.printStackTrace();
        }
        return false;
    }

    /**
     * The fallback artist is cached as well, so that title keeps it until evicted, even if names
     * load later.
     */
    public String matchArtist(String title) {
      long t1 = System.currentTimeMillis();
      String result = MatchCache.getInstance().getSinger(title);
      if(TextUtils.isEmpty(result)){
        result = findArtistInSplits(title) ;
        MatchCache.getInstance().putSinger(title, result);
      }
      DebugLog.logInfo("ArtistMatcher", "match."+title+".timecost"+(System.currentTimeMillis()-t1));
      return result;
    }

    /**
     * Returns the first known piece, in lowercase, or the fallback string.
     */
    private String findArtistInSplits(String title)  {
        if (TextUtils.isEmpty(title)) {
            return "未知歌手";
        }
        ArrayList<String> splits = splitByPunctuation(title.toLowerCase());
        if (splits == null || splits.size() < 1) {
            return "未知歌手";
        }
        int size = splits.size();
        for (int i = 0; i < size; ++i) {
            if (lowerCaseNames.contains(splits.get(i))) {
                return splits.get(i);
            }
        }
        return "未知歌手";
    }

    /**
     * 根据title猜测匹配歌手
     *
     * @return 返回的String是歌手名
     */
    public String normalizeArtist(String title) {
        // Only the whole title is checked, and the caller's casing is returned.
        if (TextUtils.isEmpty(title)) {
            return "未知歌手";
        }
        if (lowerCaseNames.contains(title.toLowerCase())) {
            return title;
        }
        return "未知歌手";
    }

    /**
     * Splits on each character outside the kept classes, trims each piece and drops empty runs
     * between adjacent separators. If the text left is letters only, spaces stop being separators,
     * so multi-word Latin names stay whole. "abc (live)" gives separators at 4 and 9, so ["abc",
     * "live"] with no tail piece.
     */
    private ArrayList<String> splitByPunctuation(String title) throws PatternSyntaxException {
      if (TextUtils.isEmpty(title)) {
        return null;
      }
      String regEx = "[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D\\u0800-\\u4e00]";
      Pattern p = Pattern.compile(regEx);
      Matcher m = p.matcher(title);
      String contents = m.replaceAll("").trim();
      boolean isEp = isAlphaOnly(contents);
      if(isEp){
          regEx="[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D ]";
          p = Pattern.compile(regEx);
          m = p.matcher(title);
      }
      // replaceAll alters the matcher's state, so reset makes find scan from the start again.
      m.reset();
      int start = -1;
      int end = -1;
      ArrayList<String> strings = new ArrayList<String>(0);
      while (m.find()) {
          end = m.start();
          if (end > start + 1) {
            String tmp = title.substring(start + 1, end).trim();
            strings.add(tmp);
          }
          start = end;
      }
      // With no separator, end stays -1 and the whole trimmed title becomes the only piece.
      if (end != title.length() - 1) {
        strings.add(title.substring(end + 1, title.length()).trim());
      }
      return strings;
    }

    /**
     * Same scan as splitByPunctuation, but the pieces are joined with nothing between them; " -
     * song" yields pieces "" and "song", giving "song".
     */
    private String stripPunctuation(String title) throws PatternSyntaxException {

      String regEx = "[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D\\u2E80-\\u9FFFA\\uAC00-\\uD7A3]";
      Pattern p = Pattern.compile(regEx);
      Matcher m = p.matcher(title);
      String contents = m.replaceAll("").trim();
      String combinStringl = "";
      boolean isEp = isAlphaOnly(contents);
      if(isEp){
            regEx="[^A-Za-z0-9\\u4E00-\\u9FA5\\uF900-\\uFA2D ]";
            p = Pattern.compile(regEx);
            m = p.matcher(title);
      }
      m.reset();
      int start = -1;
      int end = -1;
      while (m.find()) {
            end = m.start();
            if (end > start + 1) {
                String tmp = title.substring(start + 1, end).trim();
                combinStringl += tmp;
            }
            start = end;
      }
      if (end != title.length() - 1) {
        combinStringl += title.substring(end + 1, title.length()).trim();
      }
      return combinStringl;
    }

    /**
     * True when no character falls outside A–Z or a–z, including for the empty string.
     */
    private boolean isAlphaOnly(String input) {
        String regex = "[^A-Za-z]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return !m.find();
    }

    /**
     * Empties both shared sets but leaves the loaded flag set.
     */
    public static void clearCache() {
        if (lowerCaseNames.size() > 0) {
            lowerCaseNames.clear();
        }
        if (originalNames.size() > 0) {
            originalNames.clear();
        }
    }

    public boolean isEmpty() {
        return lowerCaseNames.size() == 0;
    }
}
