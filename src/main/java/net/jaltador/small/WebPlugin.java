/*
 * Web plugin type: it registers under the name "web", serves index.html from the small_web asset
 * folder through WebActivity, and on opening a bundle forwards that bundle's URL, as a string, to
 * the current receiver.
 */
package net.jaltador.small;

import android.app.Activity;

import java.net.URL;

import net.jaltador.small.webkit.WebActivity;
import net.jaltador.small.webkit.WebManager;

/**
 * Plugin for building web based application.
 *
 */
public class WebPlugin extends BasePlugin {
    @Override
    protected String[] getPluginNames() {
        return new String[] { "web" };
    }

    @Override
    protected String getAssetDir() {
        return "small_web";
    }

    @Override
    protected String getIndexPage() {
        return "index.html";
    }

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return WebActivity.class;
    }

    @Override
    public void openBundle(Bundle2 bundle) {
        super.openBundle(bundle);

        // Open the page
        URL url = bundle.getUrl();
        if (url != null) {
            // While bundles are still loading, the URL goes through Bundle2; after that,
            // WebManager's shared instance receives it directly.
            if (Bundle2.isLoading()) {
                Bundle2.sendUrl(url.toString());
            } else {
                WebManager.getInstance().sendUrl(url.toString());
            }
        }
    }

}
