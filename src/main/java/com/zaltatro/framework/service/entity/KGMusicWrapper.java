package com.zaltatro.framework.service.entity;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.musicfees.ListenFeeTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playable song as the player and the song lists hold it: either a song from the library or
 * search (KGMusic) or a local file (KGFile), with the source it was picked from.
 */
public class KGMusicWrapper {

    private KGMusic music;
    private KGFile file;
    private final String source;
    /** The listen fee check the song was handed to (its fee resources), if any. */
    private ListenFeeTask songSource;

    public KGMusicWrapper(KGFile file, String source) {
        this.file = file;
        this.source = source;
    }

    public KGMusicWrapper(KGMusic music, String source) {
        this.music = music;
        this.source = source;
    }

    public boolean isFromMusic() {
        return music != null;
    }

    public boolean isFromFile() {
        return file != null;
    }

    public KGFile getFile() {
        return file;
    }

    public KGMusic getMusic() {
        return music;
    }

    public String getSource() {
        return source;
    }

    public boolean hasSongSource() {
        return songSource != null;
    }

    public ListenFeeTask getSongSource() {
        return songSource;
    }

    public void setSongSource(ListenFeeTask songSource) {
        this.songSource = songSource;
    }

    public String getHash() {
        return isFromMusic() ? music.getHash() : file.getHash();
    }

    public String getMusicName() {
        return isFromMusic() ? music.getDisplayName() : file.getMusicName();
    }

    public String getFileName() {
        return isFromMusic() ? music.getDisplayName() : file.getFileName();
    }

    public String getSongName() {
        return isFromMusic() ? music.getSongName() : file.getSongName();
    }

    public String getSinger() {
        return isFromMusic() ? music.getArtistName() : file.getSinger();
    }

    public String getAlbumName() {
        return isFromMusic() ? music.getAlbumName() : file.getAlbumName();
    }

    public long getAlbumId() {
        return isFromMusic() ? music.getAlbumId() : 0;
    }

    /**
     * The album id the fee records carry as text; null for a local file.
     */
    public String getAlbumIdStr() {
        return isFromMusic() ? music.getFeeAlbumId() : null;
    }

    public int getCharge() {
        return isFromMusic() ? music.getCharge() : 0;
    }

    /**
     * The song's picture URL; a local file has none.
     */
    public String getCoverUrl() {
        return isFromMusic() ? music.getImgUrl() : null;
    }

    public long getTrackDuration() {
        return isFromMusic() ? music.getDuration() : file.getDuration();
    }

    public int getNameType() {
        return isFromFile() ? file.getNameType() : 0;
    }

    public void setNameType(int nameType) {
        if (isFromFile()) {
            file.setNameType(nameType);
        }
    }

    public String getSongPinyinName() {
        return isFromFile() ? file.getSongPinyinName() : null;
    }

    public void setSongPinyinName(String name) {
        if (isFromFile()) {
            file.setSongPinyinName(name);
        }
    }

    public String getSingerPinyinName() {
        return isFromFile() ? file.getSingerPinyinName() : null;
    }

    public void setSingerPinyinName(String name) {
        if (isFromFile()) {
            file.setSingerPinyinName(name);
        }
    }

    /**
     * The song as the last play queue keeps it: source, hash and name, and for a local file its
     * file id and path.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("hash", getHash());
            json.put("musicName", getMusicName());
            if (isFromFile()) {
                json.put("fileId", file.getFileId());
                json.put("filePath", file.getFilePath());
            }
        } catch (JSONException e) {
            // the fields put before the failure stay
        }
        return json;
    }
}
