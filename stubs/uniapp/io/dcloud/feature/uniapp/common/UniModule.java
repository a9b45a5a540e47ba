// Stand-in for the uni-app runtime's SDK (the host that loads this plug-in), which no registry serves:
// only what HFNFCModule uses. The runtime sets mUniSDKInstance and hands activity results to the module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {

    /** The page instance that the runtime loaded this module for. */
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
