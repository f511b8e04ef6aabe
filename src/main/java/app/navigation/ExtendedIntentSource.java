/*
 * Marker subinterface that adds nothing to IntentSource's single getIntent method.
 */
package app.navigation;

public interface ExtendedIntentSource extends IntentSource {}
