/*
 * Cleans song titles by removing 【…】 segments to make a display name while keeping the full title.
 * It also builds signed MV thumbnail URLs.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.Constants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.framework.common.entity.ArtistName;

public class SongNameParser
{
    public static ArtistName parseSongName(String str)
    {
        ArtistName artistName = new ArtistName();

        String name = "";
        String fullName = str;
        try
        {
            // Each pass keeps the text before 【 and drops everything up to the matching 】;
            // "A【x】B【y】C" becomes "ABC". An unmatched 【 makes end -1, so the loop stops and the
            // rest is kept as is.
            while (true)
            {
                int st = str.indexOf("【");
                if (st == -1)
                    break;
                int end = str.indexOf("】", st);
                if (st >= end)
                    break;

                name += str.substring(0, st);
                str = str.substring(end + 1, str.length());
            }
            name += str;
            artistName.setDisplayName(name);
            artistName.setFullName(fullName);
        } catch (Exception e)
        {
            artistName.setDisplayName(fullName);
            artistName.setFullName(fullName);
        }

        return artistName;
    }

    public static String buildMvThumbnailUrl(String mvHash, int width, int height,String mvThumbnailURL)
    {
        if(TextUtils.isEmpty(mvHash))
        {
            // A null or empty hash yields an empty string instead of a URL.
            return "";
        }
        else
        {
            // The caller's URL wins; the configured MV base URL is used only when it is empty.
            String baseUrl = TextUtils.isEmpty(mvThumbnailURL)? ConfigManager.getInstance().getConfig(Constants.CONFIG_MV_BASE_URL):mvThumbnailURL;
            StringBuilder sb = new StringBuilder(baseUrl)
                .append("?cmd=102&hash=")
                .append(mvHash);
            sb.append("&width=");
            sb.append(width);
            sb.append("&height=");
            sb.append(height);

            // The key is the UTF-8 MD5 of the hash followed by a fixed suffix, so any change to
            // that suffix changes every key.
            String key = new Encryption().getMd5(mvHash + "MV_KEY_SALT_PLACEHOLDER", "UTF-8");
            sb.append("&key=");
            sb.append(key);
            return sb.toString();
        }
    }    
}
