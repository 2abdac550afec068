package net.jaltador.small;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A launcher for bundles a plugin of the host shows itself: launching starts the plugin's
 * activity, then openBundle hands the bundle to it.
 */
public abstract class BasePlugin extends BundleLauncher {

    protected abstract String[] getPluginNames();

    protected abstract String getAssetDir();

    protected abstract String getIndexPage();

    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    public void launch(Bundle2 bundle, Context context) {
        if (bundle.getIntent() == null) {
            Intent intent = new Intent(context, getActivityClass());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            bundle.setIntent(intent);
        }
        super.launch(bundle, context);
        openBundle(bundle);
    }

    /**
     * Called once the plugin's activity was started for bundle.
     */
    public void openBundle(Bundle2 bundle) {
    }
}
