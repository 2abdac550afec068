/*
 * Filename filter that accepts names ending in .gif, .jpg or .png, in any letter case. Other
 * endings such as .jpeg are rejected, and the directory argument plays no part.
 */
package com.zaltatro.framework.avatar;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {

    public ImageFileFilter() {
    }

    public boolean accept(File dir, String name) {
        if (isGifFile(name) || isJpgFile(name) || isPngFile(name)) {
            return true;
        }
        return false;
    }
    
    
    public boolean isGifFile(String fileName) {

    	return fileName.toLowerCase().endsWith(".gif");
    }
    
    public boolean isJpgFile(String fileName) {

    	return fileName.toLowerCase().endsWith(".jpg");
    }
    
    public boolean isPngFile(String fileName) {
    	
    	return fileName.toLowerCase().endsWith(".png");
    }
}
