package net.jaltador.small.internal;

import net.jaltador.small.Small;

import java.io.File;

/**
 * Where downloaded plugin patches are kept (name_base_patch.zip).
 */
public class PatchStorage {

    /**
     * The patch folder in the app's files, created when missing.
     */
    public static File getPatchDir() {
        File dir = new File(Small.getContext().getFilesDir(), "small_patch");
        dir.mkdirs();
        return dir;
    }
}
