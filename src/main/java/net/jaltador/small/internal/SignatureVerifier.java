/*
 * Decides whether a plugin package was signed with the same certificates as the host app by
 * comparing signature sets read through PackageManager. The host's signatures are fetched on first
 * use and kept in a static field. Archives are read from file and then passed to the same package
 * check.
 */
package net.jaltador.small.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.util.HashSet;

import net.jaltador.small.Small;

public class SignatureVerifier {

    /**
     * Cleared when the host's own package info can't be read, after which every later check
     * passes.
     */
    private static boolean enabled = true;
    private static Signature[] hostSignatures = null;

    /**
     * Verify plugin valid or not
     * 
     * @param plugin The plugin file to be verified
     */
    public static boolean verifyArchive(File plugin) {
        PackageManager pm = Small.getContext().getPackageManager();
        PackageInfo pluginInfo = pm.getPackageArchiveInfo(plugin.getPath(),
                PackageManager.GET_SIGNATURES);
        return verifyPackage(pluginInfo);
    }

    public static boolean verifyPackage(PackageInfo pluginInfo) {
        if (!enabled) return true;

        PackageManager pm = Small.getContext().getPackageManager();
        if (hostSignatures == null) {
            try {
                PackageInfo pik = pm.getPackageInfo(Small.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
                hostSignatures = pik.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                enabled = false;
            }
        }
        // A package with no package info or no signature data fails.
        return pluginInfo != null
                && pluginInfo.signatures != null
                && matchSignatures(hostSignatures, pluginInfo.signatures);
    }

    /**
     * Compares the two arrays as sets, so order and repeated entries don't matter, and a null
     * array counts as empty.
     */
    private static boolean matchSignatures(Signature[] first, Signature[] second) {
        HashSet<Signature> fs = new HashSet<Signature>();
        HashSet<Signature> ss = new HashSet<Signature>();
        if (first != null) for (Signature sig : first) fs.add(sig);
        if (second != null) for (Signature sig : second) ss.add(sig);
        return fs.equals(ss);
    }
}
