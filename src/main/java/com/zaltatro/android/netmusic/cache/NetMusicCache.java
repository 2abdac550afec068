/*
 * Holds one process-wide FragmentSongs pair, a name string plus a song list, behind a lazily
 * created singleton. Only getInstance is synchronized. Set replaces the stored pair, and after
 * clear getFragmentSongs returns null until the next set.
 */
package com.zaltatro.android.netmusic.cache;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

/**
 * Fragment歌曲缓存
 */
public class NetMusicCache {

    /**
     * 单实例对象
     */
    private static volatile NetMusicCache instance = null;

    /**
     * Fragment歌曲包装类
     */
    private FragmentSongs fragmentSongs = null;

    private NetMusicCache() {

    }

    public FragmentSongs getFragmentSongs() {
        return fragmentSongs;
    }

    public void setFragmentSongs(FragmentSongs fragmentSongWrapper) {
        this.fragmentSongs = fragmentSongWrapper;
    }

    /**
     * The volatile field plus the second null check inside the class lock mean two threads that
     * both pass the outer check still create only one instance.
     */
    public static NetMusicCache getInstance() {
        if (instance == null) {
            synchronized (NetMusicCache.class) {
                if (instance == null) {
                    instance = new NetMusicCache();
                }
            }
        }
        return instance;
    }
    
    public void clear() {
        fragmentSongs = null;
    }

    public static class FragmentSongs {
        /**
         * Fragment的全名
         */
        private String fragmentFullName;

        /**
         * Fragment对应的歌曲列表
         */
        private List<KGMusic> songs;

        /**
         * Both references are stored as passed, so changes the caller makes to the list later show
         * through getSongs.
         */
        public FragmentSongs(String fragmentFullName, List<KGMusic> songs) {
            this.fragmentFullName = fragmentFullName;
            this.songs = songs;
        }

        /**
         * @return Fragment的全名
         */
        public String getFragmentFullName() {
            return fragmentFullName;
        }

        /**
         * @return fragmentFullName对应的歌曲列表
         */
        public List<KGMusic> getSongs() {
            return songs;
        }
    }
}
