/*
 * Translates each chat message from players whose own-message translation is on, and sends each
 * online player who has translations on a private copy in the language of their client locale.
 * translateMessage first serves recipients from the plugin's shared cachedStrings map. It then
 * asks the translation service to detect the source language and translates for everyone still
 * unserved, caching each new result. Each copy is sent by an ETSendRunnable scheduled after
 * settings.translation_delay ticks, and the original chat message is left as it is.
 */
package com.cytetor.easytranslate;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.Translation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ETChatListener implements Listener {

    EasyTranslatePlugin plugin;

    public ETChatListener(EasyTranslatePlugin plugin) {
        this.plugin = plugin;
    }

    private void translateMessage(String originalMessage, AsyncPlayerChatEvent e) {
        // Players served from the cache in the first pass, so the second pass does not send them a
        // duplicate.
        List<Player> alreadySent = new ArrayList<>();

        // Check translation cache
        if (plugin.cachedStrings.containsKey(originalMessage)) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.playerMap.hasTranslationsEnabled(p)) {
                    String localeCode = p.getLocale();
                    if (localeCode.length() > 0) {
                        // The cache key and target code is the locale's first two characters, e.g.
                        // "de_de" gives "de"; Math.min keeps a one-character locale from throwing.
                        String cloudCode = localeCode.substring(0, Math.min(2, localeCode.length()));
                        if (plugin.cachedStrings.get(originalMessage).containsKey(cloudCode)) {
                            String cachedMsg = plugin.cachedStrings.get(originalMessage).get(cloudCode);
                            // Message is cached, no need to hit GCP
                            Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, new ETSendRunnable(p,
                                    plugin.translationPrefix.replaceAll("&", "§") + " " +
                                            plugin.translationColor.replaceAll("&", "§") + cachedMsg), plugin.getConfig().getLong("settings.translation_delay"));
                            alreadySent.add(p);
                        }
                    }
                }
            }
        }

        // Detection runs on every message, even when the cache served every recipient, and it sits
        // outside the try below, so a failure here ends the handler before anyone else is served.
        String detectedLanguage = plugin.translator.detect(originalMessage).getLanguage();

        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (!alreadySent.contains(p) && plugin.playerMap.hasTranslationsEnabled(p)) {
                String localeCode = p.getLocale();
                if (localeCode.length() > 0) {
                    String cloudCode = localeCode.substring(0, Math.min(2, localeCode.length()));
                    // Players whose two-letter code matches the detected language get nothing,
                    // e.g. an "en" message sent to an "en_us" client.
                    if (!detectedLanguage.equalsIgnoreCase(cloudCode)) {
                        try {
                            Translation trans = plugin.translator.translate(originalMessage,
                                    Translate.TranslateOption.sourceLanguage(detectedLanguage),
                                    Translate.TranslateOption.targetLanguage(cloudCode));

                            // The service returns HTML-escaped text (an apostrophe as &#39;), so
                            // it is unescaped before comparing; a result equal to the original,
                            // ignoring case, is neither sent nor cached, so that target is asked
                            // again next time.
                            if (trans != null)
                                if (trans.getTranslatedText() != null)
                                    if (!StringEscapeUtils.unescapeHtml(trans.getTranslatedText()).equalsIgnoreCase(originalMessage)) {
                                        // Every & in the prefix and colour settings becomes §, so
                                        // "&7" turns into the §7 colour code before the translated
                                        // text.
                                        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin,
                                                new ETSendRunnable(p,
                                                        plugin.translationPrefix.replaceAll("&", "§") + " " +
                                                                plugin.translationColor.replaceAll("&", "§") + StringEscapeUtils.unescapeHtml(trans.getTranslatedText())), plugin.getConfig().getLong("settings.translation_delay"));
                                        // Stored under the exact original string, then the
                                        // two-letter code, for the cache pass at the top.
                                        plugin.cachedStrings.computeIfAbsent(originalMessage, k -> new HashMap<>()).put(cloudCode, StringEscapeUtils.unescapeHtml(trans.getTranslatedText()));
                                    }
                        } catch (Exception e1) {
                            // A failure for one player is only logged, and the loop goes on with
                            // the next player.
                            System.out.println("[ET] Ran into an Error trying to translate!");
                        }
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        // Only the speaker's own-message switch decides whether translation starts; each
        // recipient's switch is checked per player inside translateMessage.
        if (plugin.playerMap.hasMyTranslationsEnabled(e.getPlayer())) {
            translateMessage(e.getMessage(), e);
        }
    }

}
