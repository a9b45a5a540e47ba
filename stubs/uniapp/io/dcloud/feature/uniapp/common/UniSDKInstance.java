// Stand-in for the uni-app runtime's SDK (the host that loads this plug-in), which no registry serves:
// only what HFNFCModule uses. It holds the page's Activity.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
