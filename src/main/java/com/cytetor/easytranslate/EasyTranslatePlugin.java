/*
 * Plugin entry point that loads the config, builds the Google Cloud Translation client and
 * registers the command, tab completer and listeners, which all read its package-visible fields.
 * Startup stops before any registration when config.yml had to be created or when API_KEY is
 * missing or still the placeholder, leaving the plugin loaded but inactive. On the success path a
 * test detect-and-translate call is logged before registration.
 */
package com.cytetor.easytranslate;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;

import java.io.File;
import java.util.HashMap;

import org.bstats.bukkit.Metrics;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class EasyTranslatePlugin extends JavaPlugin {

    String apikey = null;
    boolean firstStart = false;
    Translate translator = null;
    /**
     * Raw prefix and colour strings; the chat listener turns & into § each time it builds a
     * message.
     */
    String translationPrefix = null;
    String translationColor = null;
    ETPlayerMap playerMap;
    /**
     * Translation cache keyed by exact message text, then by two-letter language code, filled by
     * ETChatListener.
     */
    HashMap<String, HashMap<String, String>> cachedStrings = new HashMap<>();

    public void onEnable() {
        // Identifier passed to bStats Metrics for this plugin.
        int pluginId = 6715;
        new Metrics(this, pluginId);
        File configFile = new File(this.getDataFolder(), "config.yml");
        // A missing config.yml means a first start: the default file is written and the run is
        // blocked, so a key can be filled in first.
        if (!configFile.exists()) {
            this.saveDefaultConfig();
            firstStart = true;
        }
        // The player map and display settings are set up before the blocking checks, so these
        // fields are set even when nothing gets registered.
        playerMap = new ETPlayerMap(this);
        translationPrefix = getConfig().getString("settings.prefix");
        translationColor = getConfig().getString("settings.translation_color");
        if (firstStart) {
            System.out.println("" + ChatColor.RED + "[ET] You must provide an API key in the config file! If you do not, EasyTranslate will not run!");
            System.out.println("" + ChatColor.RED + "[ET] Read the wiki for more information!");
            System.out.println("" + ChatColor.RED + "[ET] Blocking Plugin From Starting...");
        } else {
            apikey = getConfig().getString("API_KEY");
            // Keys are added to config files that lack them, and each one is saved as soon as it
            // is set.
            if (!getConfig().contains("settings.welcome_message")) {
                getConfig().set("settings.welcome_message", true);
                saveConfig();
            }
            if (!getConfig().contains("settings.translation_delay")) {
                getConfig().set("settings.translation_delay", 10L);
                saveConfig();
            }
            // A key still equal to the placeholder text counts as absent, just like null.
            if (apikey == null || apikey.equalsIgnoreCase("READ WIKI FOR INFO")) {
                System.out.println("" + ChatColor.RED + "[ET] You must provide an API key in the config file! If you do not, EasyTranslate will not run!");
                System.out.println("" + ChatColor.RED + "[ET] Read the wiki for more information!");
                System.out.println("" + ChatColor.RED + "[ET] Blocking Plugin From Starting...");
            } else {
                System.out.println("" + ChatColor.GREEN + "[ET] Found API Key in Configuration!");
                System.out.println("" + ChatColor.GREEN + "[ET] Attempting to Authorize with GCP...");
                // API_HOST, where set, replaces Google's host.
                translator = TranslateOptions.newBuilder().setApiKey(apikey).setHost(getConfig().getString("API_HOST")).build().getService();
                // A test call through detect and translate into the JVM's language. On an English
                // JVM the Spanish sentence is used, so the logged result shows a visible translation.
                // A failure here throws out of onEnable before anything is registered.
                String testText = "If you are reading this in your native language, it was translated from English!";
                if (System.getProperty("user.language").equalsIgnoreCase("en"))
                    testText = "Si está leyendo esto en inglés, ¡fue traducido del español!";
                String detectedLanguage = translator.detect(testText).getLanguage();
                Translation translation = translator.translate(testText,
                        Translate.TranslateOption.sourceLanguage(detectedLanguage),
                        Translate.TranslateOption.targetLanguage(System.getProperty("user.language")));
                System.out.println("" + ChatColor.GREEN + "[ET] " + translation.getTranslatedText());
                System.out.println("" + ChatColor.GREEN + "[ET] Plugin Load and Authorization Complete!");
                // Registration happens only here, so when startup is blocked /translate has no
                // executor and chat is never translated.
                getCommand("translate").setExecutor(new ETCommand(this));
                getCommand("translate").setTabCompleter(new ETTabCompleter(this));
                getServer().getPluginManager().registerEvents(new ETJoinListener(this), this);
                getServer().getPluginManager().registerEvents(new ETChatListener(this), this);
            }
        }
    }

}
