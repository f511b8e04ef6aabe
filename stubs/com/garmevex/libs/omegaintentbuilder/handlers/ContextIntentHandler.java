// Stand-in for the OmegaIntentBuilder library (not the real library): holds a ready share intent and starts a
// chooser for it.
package com.garmevex.libs.omegaintentbuilder.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextIntentHandler {

    private final Context context;
    private final Intent intent;

    public ContextIntentHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** Starts the chooser (as a new task when the context is not an Activity). */
    public void startActivity() {
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
