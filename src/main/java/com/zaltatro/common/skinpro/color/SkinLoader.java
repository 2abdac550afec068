/*
 * Loads a skin package on whatever thread runs it and reports the outcome through the config's
 * listener. For custom skins it first compares the stored custom version with the app's and clears
 * old files on a mismatch. It then copies the .ks package into filesDir/skin/ and opens it as
 * Resources through a reflectively created AssetManager. Next it compares the package's
 * skin_version with the base version: an unknown or too-low result deletes the skin folder and
 * reports failure, and anything else reports the loaded Resources. Each path through run ends in
 * one listener callback.
 */
package com.zaltatro.common.skinpro.color;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.effect.KsFileFilter;
import com.zaltatro.common.skinpro.effect.SkinVersionComparator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.SharedPrefUtil;

import java.lang.reflect.Method;

public class SkinLoader implements Runnable {

    private SkinConfig config;
    public SkinLoader(SkinConfig config) {
        this.config = config;
    }
    @Override
    public void run() {
        
        //先检查版本号，不一样的话删除原有的自定义皮肤
        checkCustomVersion(config);

        // A null result covers an empty or non-.ks path, a failed copy, missing custom
        // backgrounds, and a reflection failure.
        Resources skinResource = loadSkin(config);

        if(skinResource != null){
            String skinVersionString = readSkinVersion(skinResource);
            // Defaults to EQUAL, so a package without a readable version string counts as
            // loadable.
            SkinVersionComparator.CompareResult cres = SkinVersionComparator.CompareResult.EQUAL;

            if(!TextUtils.isEmpty(skinVersionString)){
                SkinVersion skinVersion = new SkinVersion(skinVersionString);
                cres = SkinVersionComparator.getInstance().compareWithBase(skinVersion);
            }

            // An unparseable version removes the whole skin folder, so the next load starts from a
            // fresh copy.
            if(cres == SkinVersionComparator.CompareResult.UNKNOWN){//版本非法, 删除皮肤文件夹, 回调error
                FileUtils.deletePath(config.getFilesDir()+"/skin/");
                config.getListener().onSkinFailed(config.getPath());
            }
            else if(cres == SkinVersionComparator.CompareResult.MAX_LOWER){//皮肤版本过老, 删除皮肤文件夹，回调error
            	
            	//如果是VIP皮肤，则清空VIP皮肤的名称
            	if(readVipFlag(skinResource)){
            		// The VIP flag is read from the package before the folder is deleted below.
            		SettingPrefs.getInstance().setVipSkinName("");
            	}
            	
                FileUtils.deletePath(config.getFilesDir()+"/skin/");
                
                // Raises the update-prompt flag, then fails the load.
                SettingPrefs.getInstance().setShowSkinUpdateDialog(true);
                config.getListener().onSkinFailed(config.getPath());
            }
            else{//回调loaded, 应用新皮肤

            	// A successful load clears the update-prompt flag that an earlier too-old package
            	// may have set.
            	SettingPrefs.getInstance().setShowSkinUpdateDialog(false);
                config.getListener().onSkinLoaded(skinResource, config.getPath());
            }
        }
        else{//回调error
            config.getListener().onSkinFailed(config.getPath());
        }
    }

    /**
     * Acts only for custom tasks. If SettingPrefs holds no version but the older
     * custom_version_path key does, the value is moved over and the old key is blanked. For
     * example, stored "" with old key "1.2.0" gives version_old "1.2.0"; if the app's skin_version
     * is "1.3.0", the versions differ and cleanup runs. On a match it only checks whether the path
     * still exists.
     */
    private void checkCustomVersion(SkinConfig config) {

        if(config.isCustomTask()){
            //读取之前在SharedPreferences中存储的version信息
            String version_old_xp = SharedPrefUtil.getInstance(KGCommonApplication.getAppContext()).getString("custom_version_path");
            //获取之前存储的version信息
            String version_old = SettingPrefs.getInstance().getSkinCustomVersion();

            if(TextUtils.isEmpty(version_old)){
                if(!TextUtils.isEmpty(version_old_xp)){
                    //之前版本不为空，而且新版本为空，迁移旧数据
                    SharedPrefUtil.getInstance(KGCommonApplication.getAppContext()).putString("custom_version_path", "");
                    SettingPrefs.getInstance().setSkinCustomVersion(version_old_xp);
                    version_old = version_old_xp;
                }
            }

            //获取当前应用的皮肤version信息
            String version_update = KGCommonApplication.getAppContext().getResources().getString(AppResources.StringRes.skin_version);

            // version_update is the receiver, so an empty or null stored version simply counts as
            // a mismatch.
            if(!version_update.equals(version_old)){
                //新旧版本不等，存储新版本信息，删除旧文件
                SettingPrefs.getInstance().setSkinCustomVersion(version_update);
                FileUtils.clearDirectory(SkinPaths.CUSTOM_DIR, config.getPath(), new KsFileFilter());
                onSkinPathMissing(config.getPath());
                // Deleting the skin folder makes loadSkin copy the package and the backgrounds
                // again.
                FileUtils.deletePath(this.config.getFilesDir()+"/skin/");
            }
            else{
                //新旧版本一致，检查文件是否存在
                String path = config.getPath();

                if(!FileUtils.pathExists(path)){
                    onSkinPathMissing(path);
                }
            }
        }
    }

    /**
     * Has an empty body, so the calls on a mismatch or a missing path have no effect here.
     */
    private void onSkinPathMissing(String path) {

    }

    /**
     * Looks up skin_version by name in the skin package's namespace. getIdentifier yields 0 when
     * the name is absent, and getString(0) then throws NotFoundException, which is caught. Both
     * that case and a null resource return an empty string.
     */
    public String readSkinVersion(Resources resource){

        int id_version;
        if(resource != null){
            id_version = resource.getIdentifier("skin_version", "string", "com.zaltatro.android.skin");
            try {
                return resource.getString(id_version);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

	/**
	 * Works like readSkinVersion for the skin_vip_flag boolean: a null resource or a missing entry
	 * gives false.
	 */
	public boolean readVipFlag(Resources resource) {
		
		int id_vipFlag;
        if(resource != null){
        	id_vipFlag = resource.getIdentifier("skin_vip_flag", "bool", "com.zaltatro.android.skin");
            try {
                return resource.getBoolean(id_vipFlag);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
		
		return false;
	}


    /**
     * Only paths ending in .ks are loaded; anything else returns null without touching files. For
     * custom tasks both background images must exist in the skin folder and are copied from the
     * custom skin path when absent. The package is copied under its own file name unless it is
     * already there, so a repeat load reuses the copy. Example: path /a/blue.ks with filesDir /f
     * gives /f/skin/blue.ks.
     */
    protected Resources loadSkin(SkinConfig skinConfig) {
        long cur = System.currentTimeMillis();
        Resources skinResource = null;
        String path = skinConfig.getPath();

        if(!TextUtils.isEmpty(path) && path.endsWith(".ks")) {
            String skinDirPath = skinConfig.getFilesDir() + "/skin/";

            if(skinConfig.isCustomTask()){
                //拷贝背景文件到皮肤文件夹
                String mainBg = skinDirPath+"main_bg.jpg";
                String menuBg = skinDirPath+"menu_bg.jpg";

                copyBackgrounds(mainBg, menuBg);
                if(!FileUtils.pathExists(mainBg) || !FileUtils.pathExists(menuBg)){
                    return null;
                }
            }

            //将ks文件拷贝到皮肤文件夹
            String skinFilePathInSkinPath = skinDirPath + FileUtils.getFileName(path);

            if(!FileUtils.pathExists(skinFilePathInSkinPath)){
                FileUtils.copyFile(path,skinFilePathInSkinPath);
                // The copy counts as successful only if the file exists afterwards.
                if(FileUtils.pathExists(skinFilePathInSkinPath)){
                    //文件地址存在，表示拷贝成功
                }
                else{
                    return null;
                }
            }

            DebugLog.log("SkinEngine","SkinLoader skin file path@"+skinFilePathInSkinPath);

            AssetManager assetManager = null;

            // AssetManager's constructor and addAssetPath are not public SDK API, so both are
            // reached by reflection; any exception here returns null.
            try {
                //创建AssetManager对象
                assetManager = AssetManager.class.newInstance();

                //获取addAssetPath方法，addAssetPath可以传入包含资源文件（比如说图片等）的文件的绝对路径，如果添加成功，返回的cookie != 0.
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);

                addAssetPath.invoke(assetManager, skinFilePathInSkinPath);
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }

            //创建皮肤资源对象，加载皮肤资源
            skinResource = new Resources(assetManager, config.getMetrics(), skinConfig.getConfiguration());

            //清除皮肤包之外的文件
            FileUtils.clearDirectory(skinDirPath, skinFilePathInSkinPath, new KsFileFilter());

            DebugLog.log("SkinEngine", "SkinLoader loadSkin used time@" + (System.currentTimeMillis() - cur));
        }

        // Non-null only when a .ks path passed every copy and the reflection step.
        return skinResource;
    }

    /**
     * 复制自定义皮肤的背景图片
     */
    private void copyBackgrounds(String mainBg, String menuBg) {
        //分别拷贝main_bg.jpg和menu_bg.jpg
        String skinPathCustom = SkinSettings.getCustomSkinPath();
        // The file names are appended directly to the custom skin path, so that path must end with
        // a separator. Existing targets are never overwritten.
        String mainBgPathCustom = skinPathCustom + "main_bg.jpg";
        String menuBgPathCustom = skinPathCustom + "menu_bg.jpg";
        if(!FileUtils.pathExists(mainBg)){
            FileUtils.copyFile(mainBgPathCustom, mainBg);
        }
        if(!FileUtils.pathExists(menuBg)){
            FileUtils.copyFile(menuBgPathCustom, menuBg);
        }
    }

    /**
     * Gets one callback per run: either the loaded Resources with the package path, or the path
     * alone on failure.
     */
    public static interface Listener {
        public void onSkinLoaded(Resources resources,String skinPath);
        public void onSkinFailed(String skinPath);
    }

}
