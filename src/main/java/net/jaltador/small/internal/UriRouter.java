/*
 * Starts whatever activity on the device handles an ACTION_VIEW intent for an uri; canOpen asks
 * the package manager whether such an activity resolves.
 */
package net.jaltador.small.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an uri through the activity that handles it on the device.
 */
public class UriRouter {

    public static boolean canOpen(Uri uri, Context context) {
        return new Intent(Intent.ACTION_VIEW, uri).resolveActivity(context.getPackageManager()) != null;
    }

    public static void open(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
