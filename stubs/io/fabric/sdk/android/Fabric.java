// Stand-in for the Fabric library (not the real library): remembers the kits it is given and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static List<Object> kits = Collections.emptyList();

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Fabric.kits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }
}
