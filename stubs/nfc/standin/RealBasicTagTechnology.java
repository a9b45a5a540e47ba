// Part of the NFC tag's stand-in: an empty shadow, registered in robolectric.properties, so that the real
// android.nfc.tech.BasicTagTechnology code connects to the tag and transceives (Robolectric's own shadow
// keeps connect() and close() to a flag, and transceive then refuses).
package standin;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealBasicTagTechnology {
}
