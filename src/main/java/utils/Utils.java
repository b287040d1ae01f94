package utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draleno.android.R;

import model.LanguageConfig;

public class Utils {

    /**
     * Returns the value saved under key in the app's preferences, or null when it is unset.
     */
    public static String getData(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The agent settings of the language saved under "language". Unset or "english" gives English;
     * any other value gives French, as MainActivity.filterUsers treats it.
     */
    public static LanguageConfig getCurrentLanguage(Context context) {
        String language = getData(context, "language");
        if (language == null || language.equals("english")) {
            return new LanguageConfig("en", context.getString(R.string.client_token_en),
                    context.getString(R.string.compliment_intent_en), context.getString(R.string.profanity_intent_en));
        }
        return new LanguageConfig("fr", context.getString(R.string.client_token_fr),
                context.getString(R.string.compliment_intent_fr), context.getString(R.string.profanity_intent_fr));
    }
}
