/*
 * Holds localized strings as Properties per language code, filled from the hu and en XML assets by
 * loadLanguages; lookups return an empty string for an unknown language or key.
 */
package eu.ixderio.game.makao.support;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Translations {
	private static Map<String, Properties> languages = new HashMap<String, Properties>();
	
	public static boolean loadLanguages(AssetManager am) {
		// Magyar
		try {
			InputStream inputStream = am.open("lang_hu.xml");
			Properties props = new Properties();
			props.loadFromXML(inputStream);
			languages.put("hu", props);
			// Angol
			inputStream = am.open("lang_en.xml");
			props = new Properties();
			props.loadFromXML(inputStream);
			languages.put("en", props);
			return true;
		}
		catch (IOException e) {
			Log.e("game", "Cannot read lang file.");
			return false;
		}		
	}
	
	public static String getTranslation(String c, String language) {
		if (languages.containsKey(language)) {
			return languages.get(language).getProperty(c, "");
		}
		return "";
	}

	public static String getFormattedTranslation(String string, String name, String language) {
		if (languages.containsKey(language)) {
			// Every # in the looked-up text becomes name, so one template fits any player.
			return languages.get(language).getProperty(string, "").replace("#", name);
		}
		return "";
	}
}
