package com.hf.uniplugin_nfc;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 语言工具类
 */
public class LanguageUtil {

    /**
     * NFCActivity.LANGUAGE_ZN gives Chinese and any other value English, for the texts shown
     * afterwards by the panel and the dialogs.
     */
    public static void updateLanguage(Context context, int language) {
        Locale locale = language == NFCActivity.LANGUAGE_ZN ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
