/*
 * Contract for any object that can hand out an Intent through getIntent.
 */
package app.navigation;

import android.content.Intent;

public interface IntentSource {
    Intent getIntent();
}
