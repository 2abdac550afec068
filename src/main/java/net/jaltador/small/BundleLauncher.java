package net.jaltador.small;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * <p>Bundle launcher is designed for launching bundle by some filters, this will be used
 * while user calling {@link Small#dispatchUri(Uri, Context)}.</p>
 *
 * @see {@link Small#dispatchUri(Uri, Context)}
 * @see {@link #tryLaunch(Bundle2)}
 * @see {@link #accepts(Bundle2)}
 * @see {@link #launch(Bundle2, Context)}
 */
public abstract class BundleLauncher {

    /**
     * onAccepted runs only after accepts() returns true. The base accepts every bundle.
     */
    public boolean tryLaunch(Bundle2 bundle) {
        if (accepts(bundle)) {
            onAccepted(bundle);
            return true;
        }

        return false;
    }

    public boolean accepts(Bundle2 bundle) {
        return true;
    }

    public void onAccepted(Bundle2 bundle) {

    }

    public void onReleased(Bundle2 bundle) {
    }

    /**
     * Disabled bundles are ignored silently. From an activity, the result comes back with request
     * code 10000.
     */
    public void launch(Bundle2 bundle, Context context) {
        if (bundle.isEnabled()) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // A caller opened with _fullscreen=1 in its query is finished before the target
                // starts.
                if (isFullscreen(activity)) {
                    activity.finish();
                }
                activity.startActivityForResult(bundle.getIntent(),
                        10000);
            } else {
                context.startActivity(bundle.getIntent());
            }
        }
    }

    private boolean isFullscreen(Activity activity) {
        boolean fullscreen = false;
        Uri uri = Small.getBundleUri(activity);
        if (uri != null) {
            String full = uri.getQueryParameter("_fullscreen");
            // Only the exact value "1" counts.
            if (!TextUtils.isEmpty(full) && "1".equals(full)) fullscreen = true;
        }
        return fullscreen;
    }
}
