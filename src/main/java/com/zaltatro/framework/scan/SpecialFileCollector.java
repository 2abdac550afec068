/*
 * Collects SpecialFileInfo entries for audio paths whose file name or recorded album path passes
 * fixed markers, NameMatcher rules or a regex search. collect reports each outcome as a code.
 * Added entries build up in one list until clear is called, and toArray copies them out in
 * insertion order.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecialFileCollector {
    /**
     * Grows by one for each successful collect; collecting the same path twice stores it twice.
     */
    private ArrayList<SpecialFileInfo> items = new ArrayList();

    public boolean isEmpty() {
        return this.items.size() <= 0;
    }

    public SpecialFileInfo[] toArray() {
        SpecialFileInfo[] specialFileInfos = new SpecialFileInfo[this.items.size()];
        for (int i = 0; i < specialFileInfos.length; i++)
            specialFileInfos[i] = this.items.get(i);
        return specialFileInfos;
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * Returns 1 when an entry was added, 2 when the name passed NameMatcher but the recorded path
     * failed every check, and 0 when the name matched nothing. info is read only on the
     * NameMatcher branch, and there it must not be null.
     */
    public int collect(String path, AudioInfo info) {
        int play = 1;
        String displayname = AppInfoUtils.getFileName(path);
        // A fixed marker anywhere in the display name adds the file without looking at info.
        if ((displayname.indexOf("") != -1) ||
                (displayname.indexOf("") != -1) ||
                (displayname.indexOf("") != -1) ||
                (displayname.indexOf("") != -1) ||
                (displayname.indexOf("") != -1)) {
            add(createFileInfo(path, info));
            return play;
        } else if (NameMatcher.matches(displayname)) {
            // A null or empty recorded path counts as a match, so the file is added.
            if (TextUtils.isEmpty(info.getPath())) {
                add(createFileInfo(path, info));
                return play;
            } else if (NameMatcher.matches(info.getPath())) {
                add(createFileInfo(path, info));
                return play;
            } else {
                // Last check: find searches anywhere in the recorded path and does not need a full
                // match.
                String regEx = "";
                Pattern pat = Pattern.compile(regEx);
                Matcher mat = pat.matcher(info.getPath());

                if (mat.find()) {
                    add(createFileInfo(path, info));
                    return play;
                } else
                    return 2;
            }
        } else
            return 0;
    }

    private void add(SpecialFileInfo specialFileInfo) {
        this.items.add(specialFileInfo);
    }

    /**
     * Fills only the path and a size text formatted from the file's length.
     */
    private SpecialFileInfo createFileInfo(String path, AudioInfo albumItem) {
        SpecialFileInfo specialFileInfo = new SpecialFileInfo();
        specialFileInfo.setPath(path);
        File file = new PathFile(path);
        specialFileInfo.setFileSizeText(AppInfoUtils.formatFileSize(file.length()));

        return specialFileInfo;
    }

}
