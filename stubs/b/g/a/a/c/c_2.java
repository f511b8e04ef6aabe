// Stand-in for the OmegaIntentBuilder library (not the real library): told when the shared files are ready.
package b.g.a.a.c;

import com.garmevex.libs.omegaintentbuilder.handlers.b_2;

public interface c_2 {

    /** isError is true when any download failed; the handler starts the share chooser. */
    void a(boolean isError, b_2 handler);
}
