// Stand-in for the Google ad consent library (not the real library): a form that "loads" and "shows" by calling
// its listener, and is closed at once with UNKNOWN.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    /** Load: reports the form as loaded. */
    public void a() {
        if (listener != null) {
            listener.a();
        }
    }

    /** Show: reports the form as opened, then closed without a choice. */
    public void b() {
        if (listener != null) {
            listener.b();
            listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
        }
    }

    public static class Builder {

        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offer the personalized option (ignored). */
        public Builder c() {
            return this;
        }

        /** Offer the non-personalized option (ignored). */
        public Builder b() {
            return this;
        }

        /** Build. */
        public ConsentForm a() {
            return new ConsentForm(this);
        }
    }
}
