// Stand-in for Fabric's start-up entry point: a small replacement that only records the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits == null ? Collections.<Kit>emptyList()
                : Collections.unmodifiableList(Arrays.asList(kits.clone())));
    }

    public List<Kit> getKits() {
        return kits;
    }
}
