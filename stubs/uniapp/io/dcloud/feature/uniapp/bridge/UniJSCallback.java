// Stand-in for the uni-app runtime's SDK (the host that loads this plug-in), which no registry serves:
// only what HFNFCModule uses. The runtime hands the page's JavaScript callback in as this type.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Passes data back to the page's callback. */
    void invoke(Object data);
}
