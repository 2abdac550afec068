/*
 * Temporarily pairs a file (id, name, icon) with a playlist id, and can also carry a
 * classification and a playlist music object. Equality and hashing look only at playlistId. Two
 * instances for different files in the same playlist are therefore equal, and they collapse to one
 * entry in a HashSet or as a HashMap key.
 */
package com.zaltatro.android.common.entity;

public class PlaylistSongTemp {
 	private int fileId;
    private String fileName;
    private String icon;
    private int playlistId;

    /**
     * Package-private, and left out of equals, hashCode and toString.
     */
    SongClassification classification;
    PlaylistMusic playlistMusic;

    public void setClassification(SongClassification songClassification) {
        this.classification = songClassification;
    }

    public void setPlaylistMusic(PlaylistMusic kgPlaylistMusic) {
        this.playlistMusic = kgPlaylistMusic;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int mFileId) {
        this.fileId = mFileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int mPlaylistId) {
        this.playlistId = mPlaylistId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        PlaylistSongTemp that = (PlaylistSongTemp) object;

        if (this.playlistId != that.playlistId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the playlist id alone is the hash.
        return playlistId;
    }

    @Override
    public String toString() {
        return "KGPlayListSongsTemp{" +
                "mFileId=" + fileId +
                ", fileName='" + fileName + '\'' +
                ", icon='" + icon + '\'' +
                ", mPlaylistId=" + playlistId +
                '}';
    }


    /**
     * 创建一个只带有歌单ID和空图标的对象
     */
    public static PlaylistSongTemp createForPlaylist(int playlistId) {
        // fileId stays 0 and fileName stays null; the icon is set to an empty string rather than
        // left null.
        PlaylistSongTemp tempObj = new PlaylistSongTemp();
        tempObj.setIcon("");
        tempObj.setPlaylistId(playlistId);
        return tempObj;
    }
}
