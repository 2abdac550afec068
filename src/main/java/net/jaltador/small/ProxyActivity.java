package net.jaltador.small;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * {@link ProxyActivity} is an activity dispatcher. It starts the activity named in the
 * saved instance state, passes the saved state and the query on to it, and finishes itself.
 */
public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects savedInstanceState to carry the target activity class name; the query is
        // optional.
        super.onCreate(savedInstanceState);

        // Extract saved data.
        Bundle savedData = savedInstanceState;
        String actName = savedData.getString("net.jaltador.small-act");
        String query = savedData.getString("net.jaltador.small-query");

        // Release saved data.
        savedData.remove("net.jaltador.small-act");
        // Both routing keys are removed before the state is forwarded, so the target activity
        // never sees them.
        savedData.remove("net.jaltador.small-query");

        // Build new intent by saved data.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Small.getContext(), actName)); // Class<Activity>

        // Build arguments
        Bundle args = new Bundle(); // to be transport

        // The rest of the saved state travels whole under its own key. The query key is set only
        // when a query was saved.
        args.putBundle("net.jaltador.small-sis", savedInstanceState); // original
        if (query != null) args.putString("net.jaltador.small-query", query);

        intent.putExtras(args);

        // Start the activity
        startActivity(intent);

        // Finish me
        finish();
    }

}
