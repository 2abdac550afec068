/*
 * Base launcher for bundles backed by a so file. accepts checks the bundle's package name against
 * the subclass's getSupportingTypes. It then parses the built-in so file and any patch, keeps
 * whichever parser the version rule picks, stores it on the bundle, and hides the bundle when its
 * package signature fails verification.
 */
package net.jaltador.small;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.zaltatro.common.utils.plugin.PluginConfig;

import net.jaltador.small.internal.BundleParser;
import net.jaltador.small.internal.SignatureVerifier;

import java.io.File;
import java.util.Arrays;

public abstract class SoLauncher extends BundleLauncher {

    @Override
    public boolean accepts(Bundle2 bundle) {
        // The package name serves as the parse type. Acceptance needs it, a non-null supporting
        // types array, and the type listed in that array.
        String type = bundle.getPackageName();
        if (type != null) {
            String[] types = getSupportingTypes();
            if (types != null) {
                boolean supporting = Arrays.asList(types).contains(type);
                if (supporting) {
                    // When parsing is skipped, the bundle is accepted with no parser set and its
                    // visibility untouched.
                    if (PluginConfig.skipBundleParsing()) {
                        return true;
                    }

                    File soFile = bundle.getSoFile();
                    BundleParser p = BundleParser.parse(soFile, type);
                    if (p != null) {

                        File patch = bundle.getPatchFile();
                        BundleParser patchParser = BundleParser.parse(patch, type);
                        if (patchParser != null) {
                            // A patch with a lower versionCode than the built-in is deleted; an
                            // equal or higher one replaces the built-in parser.
                            if  (patchParser.getPackageInfo().versionCode < p.getPackageInfo().versionCode) {
                                Log.d("SoBundle", "Patch file should be later than built-in!");
                                patch.delete();
                            } else {
                                p = patchParser;
                            }
                        }

                        bundle.setParser(p);
                        PackageInfo info = p.getPackageInfo();
                        // A failed signature check still accepts the bundle, but findBundle will
                        // then return null for it.
                        if (!SignatureVerifier.verifyPackage(info)) {
                            bundle.setVisible(false);
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    protected abstract String[] getSupportingTypes();
}
