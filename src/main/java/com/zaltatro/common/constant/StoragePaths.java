/*
 * Fixed file and folder paths, built once at class initialization by appending literal segments to
 * the external storage directory. Static fields initialize in textual order and these are not
 * compile-time constants, so each path must be built only from fields declared above it. None of
 * these paths follow the root chosen through SdcardManager. A few mutable fields hold file-name
 * suffixes, and the last group gives alternate names for some folders.
 */
package com.zaltatro.common.constant;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public final class StoragePaths
{
    /**
     * Read once from Environment when the class loads; if it returns /storage/emulated/0,
     * ScreenshotDir becomes /storage/emulated/0/kgshiqu/screenshot/. It has no trailing slash, so
     * each segment appended to it starts with one.
     */
    public static final String ExternalRoot = Environment.getExternalStorageDirectory().toString();

    /**
     * Some folder constants end with a slash and some do not (DumpLogDir does not,
     * MusicZoneSmallImageDir does), so code appending a file name has to check which kind it
     * holds.
     */
    public static final String DumpLogDir = ExternalRoot + "/kugou/log/dmp";

    public static final String ConfigFile = ExternalRoot + "/kugou_config.txt";

    public static final String MusicZoneSmallImageDir = ExternalRoot + "/kugou/.images/.musiczone/.small/";

    public static final String MusicZoneLargeImageDir = ExternalRoot + "/kugou/.images/.musiczone/.large/";

    public static final String FeedbackAttachmentDir = ExternalRoot + "/kgshiqu/.feedback/.attachment/";

    public static final String FeedbackAttachmentZip = ExternalRoot + "/kgshiqu/.feedback/attachment.zip";

    /**
     * The two Alias fields hold exactly the same strings as FeedbackAttachmentDir and
     * FeedbackAttachmentZip; the zip sits next to the attachment folder, not inside it.
     */
    public static final String FeedbackAttachmentDirAlias = FeedbackAttachmentDir;

    public static final String FeedbackAttachmentZipAlias = FeedbackAttachmentZip;

    public static final String AliUnionApkDir = ExternalRoot + "/aliUnion_apk/";

    /**
     * KgShiquDir ends with a slash while KgShiquRootDir further down does not, and fields built on
     * them differ accordingly: ShiquArtistDir is KgShiquDir plus artist, ending in
     * .../kgshiqu/artist with no slash.
     */
    public static final String KgShiquDir = ExternalRoot + "/kgshiqu/";

    public static final String FsSingerResDir = ExternalRoot + "/kgshiqu/.fssingerres/";

    public static final String ShiquArtistDir = KgShiquDir + "artist";

    public static final String ShiquLogDir = ExternalRoot + "/kgshiqu/log/";

    public static final String ShiquLyricsDir = ExternalRoot + "/kgshiqu/lyrics/";

    public static final String ShiquTempLyricsDir = ExternalRoot + "/kgshiqu/temp_lyrics/";

    public static final String BootSoundDir = ExternalRoot + "/kugou/.bootSound/";

    /**
     * The boot sound subfolders chain from BootSoundDir, which already ends in a slash, so each
     * result also ends in one, e.g. BootSoundDir plus .record/.
     */
    public static final String BootSoundRecordDir =  BootSoundDir + ".record/";

    public static final String BootSoundOnlineDir =  BootSoundDir + ".online/";

    public static final String BootSoundDefaultDir =  BootSoundDir + ".default/";

    /**
     * Two mp3 paths inside BootSoundDefaultDir whose file names are written as Unicode escapes.
     */
    public static final String  BootSoundNewVersionMp3 = BootSoundDefaultDir + "\u5168\u65B0\u7248.mp3";

    public static final String BootSoundClassicMp3 =  BootSoundDefaultDir + "\u7ECF\u5178\u7248.mp3";

    public static final String SingerResDir = ExternalRoot + "/kugou/.singerres/";

    public static final String KugouFsSingerResDir = ExternalRoot + "/kugou/.fssingerres/";

    public static final String CustomSingerResDir = ExternalRoot + "/kugou/.customsingerres/";

    /**
     * The album folders hang off KugouFsSingerResDir, not SingerResDir; SingerAlbumDataDir repeats
     * the .album/ segment and adds data/, so it lies inside SingerAlbumDir.
     */
    public static final String SingerAlbumDir = KugouFsSingerResDir + ".album/";

    public static final String SingerAlbumAvatarDir = KugouFsSingerResDir + ".albumAvatar/";

    public static final String SingerAlbumDataDir = KugouFsSingerResDir + ".album/data/";

    /**
     * RadioCacheDir has no trailing slash, while RadioCacheImageDir spells out the same prefix
     * with /.img/, placing it inside the radio cache folder.
     */
    public static final String RadioCacheDir = ExternalRoot + "/kugou/radio/cache";

    public static final String RadioCacheImageDir = ExternalRoot + "/kugou/radio/cache/.img/";

    public static final String UgcAuthCardDir = ExternalRoot + "/kugou/.ugc_auth/.card/";

    public static final String BoughtAlbumDir = ExternalRoot + "/kugou/.album/bought/";

    /**
     * These point at files, not folders, so nothing is appended to them.
     */
    public static final String PlayPageImage = ExternalRoot + "/kgshiqu/.singerres/playPage.jpg";

    public static final String PlayPageDialogImage = ExternalRoot + "/kgshiqu/.singerres/playPageDialog.png";

    public static final String ShareLyricPortraitImage = ExternalRoot + "/kgshiqu/.singerres/sharelyricportraitimage.jpg";

    public static final String ShareLyricLetterImage = ExternalRoot + "/kgshiqu/.singerres/sharelyricletterimage.jpg";

    public static final String ShareRunningImage = ExternalRoot + "/kgshiqu/.running/sharerunningimage.jpg";

    public static final String ScreenshotDir = ExternalRoot + "/kgshiqu/screenshot/";

    public static final String KtvScoreShareImage = ExternalRoot + "/kgshiqu/.singerres/ktvscoreshareimage.jpg";

    public static final String KtvMatchResultShareImage = ExternalRoot + "/kgshiqu/.singerres/ktvmatchresultshareimage.jpg";

    public static final String RecordSampleDir = ExternalRoot + "/kugou/.recordsample/";

    public static final String KgShiquRootDir =  ExternalRoot + "/kgshiqu";

    /**
     * Built with an explicit slash between KgShiquRootDir and download, giving
     * .../kgshiqu/download with no trailing slash; DOWNLOAD_DIR at the end is the same string.
     */
    public static final String ShiquDownloadDir =  KgShiquRootDir + "/" + "download";

    public static final String KugouDownloadDir =  ExternalRoot + "/kugou/download/";

    /**
     * V8SkinDir and FavoriteDir also start from KgShiquRootDir and supply their own leading slash.
     */
    public static final String V8SkinDir = KgShiquRootDir + "/" + ".v8skin/";

    public static final String FanxingApkDir = ExternalRoot + "/kugou/.fanxingapk/";

    public static final String DownApkDir = ExternalRoot + "/kgshiqu/.downapk/";

    public static final String ViperDir = ExternalRoot + "/kgshiqu/viper/";

    public static final String SplashDir = ExternalRoot + "/kgshiqu/.splash/";

    public static final String AdsDir = ExternalRoot + "/kgshiqu/.ads/";

    public static final String FavoriteDir =  KgShiquRootDir + "/.favorite/";

    /**
     * Uses KgShiquDir, whose trailing slash makes the result .../kgshiqu/down_c/radio/.
     */
    public static final String DownCRadioDir = KgShiquDir+"down_c/radio/";

    /**
     * Most image caches live in dot-prefixed folders under .images of the other top-level folder;
     * a leading dot hides a folder from ordinary listings on Unix-like systems. OtherImageDir is
     * the exception, under kgshiqu.
     */
    public static final String ChannelImageDir = ExternalRoot + "/kugou/.images/.channel/";

    public static final String ChannelIdDir = ExternalRoot + "/kugou/.channel/id/";

    public static final String RecommendImageDir = ExternalRoot + "/kugou/.images/.recommend/";

    public static final String ClassTagImageDir = ExternalRoot + "/kugou/.images/.classtag/";

    public static final String DiscoveryImageDir = ExternalRoot + "/kugou/.images/.discovery/";

    public static final String AlbumStoreImageDir = ExternalRoot + "/kugou/.images/.albumstore/";

    public static final String BannerNewImageDir = ExternalRoot + "/kugou/.images/.bannernew/";

    public static final String SubRecommendImageDir = ExternalRoot + "/kugou/.images/.subrecommend/";

    public static final String SingerTypeImageDir = ExternalRoot + "/kugou/.images/.singertype/";

    public static final String SingerSmallImageDir = ExternalRoot + "/kugou/.images/.singersmall/";

    public static final String SingerBigImageDir = ExternalRoot + "/kugou/.images/.singerbig/";

    public static final String NetbillImageDir = ExternalRoot + "/kugou/.images/.netbill/";

    public static final String NetbillClassficationImageDir = ExternalRoot + "/kugou/.images/.netbill/.classfication";

    public static final String RankListImageDir = ExternalRoot + "/kugou/.images/.ranklist/";

    public static final String SelectedTopicsImageDir = ExternalRoot + "/kugou/.images/.selectedtopics/";

    public static final String MvImageDir = ExternalRoot + "/kugou/.images/.mv/";

    public static final String DetailImageDir = ExternalRoot + "/kugou/.images/.detail/";

    public static final String AppsImageDir = ExternalRoot + "/kugou/.images/.apps/";

    public static final String OtherImageDir = ExternalRoot + "/kgshiqu/.images/.other/";

    public static final String RecentWeekImageDir = ExternalRoot + "/kugou/.images/.recentweek";

    public static final String SystemImageDir = ExternalRoot + "/kugou/.images/.system/";

    public static final String HeadUrlImageDir = ExternalRoot + "/kugou/.images/.headurl/";

    /**
     * These three put a numbered folder between the top-level folder and .images, so they stay
     * apart from the other image caches.
     */
    public static final String CustomBgImageDir = ExternalRoot + "/kugou/6.0/.images/.custombg/";

    public static final String Online7ImageDir = ExternalRoot + "/kugou/7.0/.images/.online/";

    public static final String Online8ImageDir = ExternalRoot + "/kugou/8.0/.images/.online/";

    public static final String NavigationHeaderBgDir = ExternalRoot + "/kugou/.images/.navigation_headerbg/";

    public static final String MarketDir = ExternalRoot + "/kgshiqu/market/";

    /**
     * MarketDir ends with a slash, so MarketDownCDir is .../kgshiqu/market/down_c with none.
     */
    public static final String MarketDownCDir = MarketDir + "down_c";

    /**
     * MvDir is the parent of MvCacheDir, MvDownCDir and MvAdDir, but each spells out its full path
     * rather than building on MvDir, so renaming MvDir alone leaves them where they were.
     */
    public static final String MvCacheDir = ExternalRoot + "/kugou/mv/cache";

    public static final String MvDownCDir = ExternalRoot + "/kugou/mv/down_c";

    public static final String MvAdDir = ExternalRoot + "/kugou/mv/ad";

    public static final String MvDir = ExternalRoot + "/kugou/mv";

    public static final String UnicomDir = ExternalRoot + "/kugou/.unicom/";

    public static final String UnicomLogFile = ExternalRoot + "/kugou/unicom.log";

    public static final String SingerImageDir = ExternalRoot + "/kugou/.images/.singer/";
    
    /**
     * The four children below build on SingerImageDir, so moving that folder moves them too.
     */
    public static final String SmallSingerImageDir = SingerImageDir + "/.smallsinger/";
    
    public static final String PullSingerImageDir = SingerImageDir + "/.pullsinger/";
    
    public static final String SingerAlbumImageDir = SingerImageDir + "/.album/";
    
    public static final String SingerMvImageDir = SingerImageDir + "/.mv/";

    public static final String LbsUserImageDir = ExternalRoot + "/kugou/.images/.lbsuser/";

    public static final String RadioImageDir = ExternalRoot + "/kugou/.images/.radio/";

    public static final String ClassficationImageDir = ExternalRoot + "/kugou/.images/.classfication";

    public static final String RingtonesImageDir = ExternalRoot + "/kugou/.images/.ringtones/";

    private static final ArrayList<Long> recentIds = new ArrayList<>();

    /**
     * Unlike the paths, these suffix fields are not final and any class can reassign them.
     */
    public static String TempSuffix = ".kgtmp";

    public static String KgtSuffix = ".kgt";

    public static String KgeSuffix = ".kge";

    public static String ErrorSuffix = ".error";

    public static String DefaultHostAddress = "10.0.0.172";
    
    /**
     * Data folders from here on (config, recommend, mvv3, channel, discovery, search, history)
     * have no trailing slash unless one is written in, as in ConfigDir and DiscoveryDir.
     */
    public static final String ConfigDir = ExternalRoot + "/kugou/config/";
    
    public static final String RecommendRecommendDir = ExternalRoot + "/kugou/.recommend/recommend";
    
    public static final String RecommendBannerDir = ExternalRoot + "/kugou/.recommend/banner";
    
    public static final String RecommendTopDir = ExternalRoot + "/kugou/.recommend/top";
    
    public static final String RecommendClassTagDir = ExternalRoot + "/kugou/.recommend/classtag";
    
    public static final String MvChineseDir = ExternalRoot + "/kugou/.mvv3/chinese";
    
    public static final String MvOccidentDir = ExternalRoot + "/kugou/.mvv3/occident";
    
    public static final String MvSpotDir = ExternalRoot + "/kugou/.mvv3/spot";
    
    public static final String MvXingyuefangDir = ExternalRoot + "/kugou/.mvv3/xingyuefang";
    
    public static final String RecommendSingerDir = ExternalRoot + "/kugou/.recommend/singer";
    
    public static final String ChannelsV3Dir = ExternalRoot + "/kugou/.channel/channelsv3";
    
    public static final String ChannelsAudiencesV3Dir = ExternalRoot + "/kugou/.channel/channelsaudiencesv3";
    
    public static final String ChannelRecsV3Dir = ExternalRoot + "/kugou/.channel/channelrecsv3";
    
    public static final String ChannelsAuidosV3Dir = ExternalRoot + "/kugou/.channel/channelsauidosv3";
    
    public static final String DiscoveryDir = ExternalRoot + "/kugou/.discovery/";
    
    public static final String MvEuropeDir = ExternalRoot + "/kugou/.mvv3/europe";

    /**
     * DiscoveryDir ends with a slash, but the discovery children restate the full prefix instead
     * of building on it.
     */
    public static final String DiscoveryRecBannerDir = ExternalRoot + "/kugou/.discovery/discovery_rec_banner";
    
    public static final String DiscoveryCacheDir = ExternalRoot + "/kugou/.discovery/discoverycache";
    
    public static final String DiscoveryMvSpecialDir = ExternalRoot + "/kugou/.discovery/mv/special";
    
    public static final String DiscoveryMvEmotionalDir = ExternalRoot + "/kugou/.discovery/mv/emotional";
    
    public static final String DiscoveryMvStarDir = ExternalRoot + "/kugou/.discovery/mv/star";
    
    public static final String DiscoveryMvSoundtrackDir = ExternalRoot + "/kugou/.discovery/mv/soundtrack";
    
    public static final String DiscoveryMvDetailDir = ExternalRoot + "/kugou/.discovery/mv/detail";

    public static final String SearchDir = ExternalRoot + "/kugou/.search/search";

    public static final String HistoryDir = ExternalRoot + "/kugou/history";

    public static final String KuqunHistoryDir = ExternalRoot + "/kugou/kuqun/history";

    public static final String RingtonesSearchHistoryDir = ExternalRoot + "/kugou/ringtones_search_history";

    public static final String ListDir = ExternalRoot + "/kugou/list/";

    public static final String TempX86LibZip = ExternalRoot + "/kugou/temp_x86_lib.zip";

    public static final String DexDir = ExternalRoot + "/kugou/dex/";

    public static final String FpDir = ExternalRoot + "/kgshiqu/.fp/";

    public static final String FmDownCDir = ExternalRoot + "/kugou/fm/.down_c/";

    public static final String MvJapanDir = ExternalRoot + "/kugou/.mvv3/japan";

    public static final String DiscoveryRecDetailDir = ExternalRoot + "/kugou/.discovery/discovery_rec_detail";

    public static final String DiscoveryRecGuessDir = ExternalRoot + "/kugou/.discovery/discovery_rec_guess_you_like";

    public static final String DiscoverySpecialCategoryDir = ExternalRoot + "/kugou/.discovery/discovery_special_category";

    public static final String DiscoverySpecialImageDir = ExternalRoot + "/kugou/.images/.discoverySpecial/";

    public static final String BackupsDir = ExternalRoot + "/kugou/.backups/";

    public static final String BackupsV7Dir = ExternalRoot + "/kugou/.backupsv7/";

    public static final String BackupsV710Dir = ExternalRoot + "/kugou/.backupsv710/";

    public static final String FmDir = ExternalRoot + "/kugou/fm/";

    /**
     * Computed once from TempSuffix when the class loads, giving .kgtmp.info; reassigning
     * TempSuffix later does not update it, and the same holds for KgtInfoSuffix with .kgt.info.
     */
    public static String TempInfoSuffix = TempSuffix + ".info";

    public static String KgtInfoSuffix = KgtSuffix + ".info";

    /**
     * KgShiquDir already ends with a slash, so the ring folder name follows directly and
     * KugouRingDir itself has no trailing slash.
     */
    public static final String KugouRingDir = KgShiquDir + "kugouRing";

    /**
     * File.separator is / on Android, so these match the slash-joined paths elsewhere;
     * KugouRingDownCDir ends at .down_c with no separator, while the Make, record, DIY and img
     * folders end with one.
     */
    public static final String KugouRingDownCDir = KugouRingDir + File.separator
            + ".down_c";

    public static final String KugouRingMakeDir = KugouRingDir + File.separator
            + "Make" + File.separator;

    public static final String KugouRingRecordDir = KugouRingDir
            + File.separator + "record" + File.separator;

    public static final String KugouRingDiyDir = KugouRingDir
            + File.separator + "DIY" + File.separator;

    /**
     * Nests .down_c under the record folder, spelling that path out again, and ends with a
     * separator unlike KugouRingDownCDir.
     */
    public static final String KugouRingRecordDownCDir = KugouRingDir
            + File.separator + "record" + File.separator + ".down_c"
            + File.separator;

    public static final String KugouRingImgDir = KugouRingDir
            + File.separator + "img" + File.separator;

    /**
     * The plugin folders share a .plugin parent and have no trailing slash.
     */
    public static final String PluginPatchDir = ExternalRoot + "/kugou/.plugin/patch";

    public static final String PluginApkDir = ExternalRoot + "/kugou/.plugin/pluginapk";

    public static final String TagImageDir = ExternalRoot + "/kugou/.images/.tag/";

    /**
     * Both tag folders build on TagImageDir, so they move with it.
     */
    public static final String TagSpecialImageDir = TagImageDir + "/.tagspecial/";

    public static final String TagAlbumImageDir = TagImageDir + "/.tagalbum/";

    public static final String DiscoveryRecSongDir = ExternalRoot + "/kugou/.discovery/discovery_rec_song";

    public static final String MusicStoreDiscoveryRecDetailDir = ExternalRoot + "/kugou/.discovery/musicstore_discovery_rec_detail";

    /**
     * These sit in the same .mvv3 parent as the mv folders declared earlier.
     */
    public static final String MvRecBannerDir = ExternalRoot + "/kugou/.mvv3/mv_rec_banner";

    public static final String MvCategoryDir = ExternalRoot + "/kugou/.mvv3/mv_category";

    public static final String MvRecDetailDir = ExternalRoot + "/kugou/.mvv3/mv_rec_detail";

    public static final String DailyBillRecSongDir = ExternalRoot + "/kugou/.discovery/dailybill_rec_song";

    public static final String DailyBillDir = ExternalRoot + "/kugou/.discovery/dailybill/";

    /**
     * PlayerAdvertisementDir and PlayerAdDir are sibling folders under .player with no shared
     * constant.
     */
    public static final String PlayerAdvertisementDir = ExternalRoot + "/kugou/.player/advertisement/";

    public static final String PlayerAdDir = ExternalRoot + "/kugou/.player/ad/";
    
    public static final String GuessTrashcanDir = ExternalRoot + "/kugou/.guessyoulike/trashcan/";
    
    public static final String FriendIconDir = ExternalRoot + "/kugou/.userinfo/friendicon/";
    
    /**
     * ChatUserDir is dot-prefixed under msgchat, while the camera, picture and .virtual folders
     * below spell out the msgchat prefix on their own.
     */
    public static final String ChatUserDir = ExternalRoot + "/kugou/msgchat/.chat_user";
    
    public static final String KuqunImageDir = ExternalRoot + "/kugou/.images/.kuqun/";
    
    /**
     * Both children build on KuqunImageDir, so they move with it.
     */
    public static final String KuqunDetailImageDir = KuqunImageDir + "/.detail/";
    
    public static final String KuqunDiscoveryImageDir = KuqunImageDir + "/.discovery/";
    
    public static final String VoiceDir = ExternalRoot + "/kugou/.voice/";

    public static final String YuyinDir = ExternalRoot + "/kugou/.yuyin/";

    public static final String DescriptionDir = ExternalRoot + "/kugou/.description/";

    public static final String MsgChatCameraDir = ExternalRoot + "/kugou/msgchat/camera/";

    public static final String UgcSelectImgDir = ExternalRoot + "/kugou/ugc_select_img/";

    public static final String MsgChatPictureDir = ExternalRoot + "/kugou/msgchat/picture/";

    public static final String CompressDir = ExternalRoot + "/kugou/.compress/";

    public static final String MsgChatVirtualDir = ExternalRoot + "/kugou/msgchat/.virtual/";

    public static final String MusicPackageAdDir = ExternalRoot + "/kugou/.musicpackagead/";

    /**
     * These msgchat image caches live under .images/.msgchat/, a different parent from the msgchat
     * folders that hold camera and picture files.
     */
    public static final String MsgChatPrivateImageDir = ExternalRoot + "/kugou/.images/.msgchat/.private/";

    public static final String MsgChatImgMsgDir = ExternalRoot + "/kugou/.images/.msgchat/.imgmsg/";

    public static final String MsgChatImgLoadDir = ExternalRoot + "/kugou/.images/.msgchat/.imgload/";
    
    /**
     * ImagesDir has no leading dot, so it is a separate, visible folder apart from the .images
     * caches.
     */
    public static final String ImagesDir = ExternalRoot + "/kugou/images/";
    
    public static final String FxMainImageDir = ExternalRoot + "/kugou/.images/.fxmain/";
    
    public static final String ConcertDir = ExternalRoot + "/kugou/.concert/";
    
    public static final String NetworkCacheDir = ExternalRoot + "/kugou/.networkcache/";
    
    public static final String SongCommentImageDir = ExternalRoot + "/kugou/.images/.comment/.songcomment/";
    
    public static final String NavigationAdImageDir = ExternalRoot + "/kugou/.images/.navigation/.adimage/";

    public static final String MsgChatShareImageDir = ExternalRoot + "/kugou/.images/.msgchat/.share/";

    // The names some callers use for the folders above.
    public static final String DOWNLOAD_DIR = ShiquDownloadDir;
    /**
     * Each alias is the same string as the field it copies, so changing the original changes both;
     * SINGER_IMAGE_DIR points at SingerResDir, not SingerImageDir, and IMAGE_CACHE_DIR at
     * OtherImageDir under kgshiqu.
     */
    public static final String LYRICS_DIR = ShiquLyricsDir;
    public static final String MV_IMAGE_DIR = MvImageDir;
    public static final String SINGER_IMAGE_DIR = SingerResDir;
    public static final String IMAGE_CACHE_DIR = OtherImageDir;
    public static final String MARKET_DIR = MarketDir;

}
