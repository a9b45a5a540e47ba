// Stand-in for the uni-app runtime's SDK (the host that loads this plug-in), which no registry serves:
// only what HFNFCModule uses. The runtime exposes methods so marked to the page's JavaScript.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {

    /** Whether the runtime calls the method on the UI thread. */
    boolean uiThread() default true;
}
