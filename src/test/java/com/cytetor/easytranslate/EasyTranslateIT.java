/*
 * Integration tests that lay out a server folder in a temporary directory, write the plugin's
 * config into it, start the console server jar as a child process with the plugin jar under
 * plugins/, type console lines into it and check what it prints. Each test starts a fresh
 * translation service on a free port with key k1, and config() puts that port into the config as
 * API_HOST. Several Server runs in one test share the folder, so a later run sees the config the
 * earlier one saved, which the tests assert on.
 */
package com.cytetor.easytranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytetor.stubs.TranslateService;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin jar in the console server stand-in, against the translation stand-in, with the
 * lines a server owner and players type.
 */
class EasyTranslateIT {

    /**
     * Alice's line with the green plugin prefix; it appears only when the /translate executor ran,
     * since without one PluginCommand answers with the bare usage line.
     */
    static final String REGISTERED = "[Alice] §a[EasyTranslate]";
    static final String NO_KEY = "You must provide an API key";
    /**
     * Joins Alice and has her enable mymessages, so each start shows whether the command got its
     * executor.
     */
    static final String[] ENABLE = {"join Alice en_us", "Alice: /translate enable mymessages"};

    /**
     * JUnit gives each test a fresh folder, used as the server's working directory.
     */
    @TempDir
    Path dir;
    HttpServer service;

    @BeforeEach
    void startService() throws IOException {
        // Port 0 lets the system choose a free port, which config() reads back through
        // getAddress().
        service = TranslateService.start(0, "k1");
    }

    @AfterEach
    void stopService() {
        // Zero means no wait for open exchanges, so the port is released as soon as the test ends.
        service.stop(0);
    }

    /**
     * The jar's config.yml with the key, the stand-in's host and the replacements given in pairs.
     */
    void config(String key, String... replacements) throws IOException {
        String text = Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("READ WIKI FOR INFO", key + "\nAPI_HOST: http://127.0.0.1:" + service.getAddress().getPort());
        // Pairs apply in order, and an empty second part deletes the matched text; an odd count
        // throws ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(dir.resolve("plugins/EasyTranslate"));
        Files.writeString(dir.resolve("plugins/EasyTranslate/config.yml"), text);
    }

    String storedConfig() throws IOException {
        return Files.readString(dir.resolve("plugins/EasyTranslate/config.yml"));
    }

    static int count(String text, String part) {
        // Limit -1 keeps trailing empty parts, so parts minus one is the match count: "a,b," split
        // on "," gives three parts, two matches; Pattern.quote makes § and brackets literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * One run of the server jar; printed keeps growing as output is read, and lines already
     * consumed by until are never read again.
     */
    class Server {

        final Process process;
        final BufferedWriter in;
        final BufferedReader out;
        String printed = "";

        Server(String... lines) throws IOException {
            Files.createDirectories(dir.resolve("plugins"));
            // Needs the packaged plugin jar; REPLACE_EXISTING lets a second Server in the same
            // test reuse the folder.
            Files.copy(Path.of("target/EasyTranslate-1.0.jar"), dir.resolve("plugins/EasyTranslate.jar"), StandardCopyOption.REPLACE_EXISTING);
            // Sets the child JVM's default language and merges stderr into stdout, so stack traces
            // land in printed.
            process = new ProcessBuilder("java", "-Duser.language=en", "-jar", Path.of("stubs/target/stubs-1.0.jar").toAbsolutePath().toString())
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            in = process.outputWriter(StandardCharsets.UTF_8);
            out = process.inputReader(StandardCharsets.UTF_8);
            type(lines);
        }

        void type(String... lines) throws IOException {
            // Every line, the last included, ends with a newline so the console reads each in
            // full; the flush is needed because the writer buffers.
            in.write(String.join("\n", lines) + "\n");
            in.flush();
        }

        String until(String line) throws IOException {
            // Appends lines until one equals the target, which is consumed but not added; since no
            // line equals null, until(null) reads to end of stream, and it blocks if the target
            // never comes while the process stays up.
            for (String next; (next = out.readLine()) != null && !next.equals(line); ) printed += next + "\n";
            return printed;
        }

        String stop() throws IOException {
            type("stop");
            // The server exits on stop only after its scheduler has run the tasks already queued,
            // so reading to end of stream also collects delayed sends.
            return until(null);
        }
    }

    @Test
    void startRegistersOnlyWithAKeyTheServiceTakes() throws IOException {
        // With no config file the plugin saves its own copy, keeps the placeholder key and leaves
        // /translate without an executor, so Alice gets the bare usage.
        String first = new Server(ENABLE).stop();
        assertTrue(first.contains(NO_KEY) && first.contains("[Alice] /translate enable/disable"), first);
        assertFalse(first.contains(REGISTERED));
        assertTrue(storedConfig().contains("API_KEY: READ WIKI FOR INFO"));

        // A second start reads the saved placeholder and refuses again.
        String placeholder = new Server(ENABLE).stop();
        assertTrue(placeholder.contains(NO_KEY) && !placeholder.contains(REGISTERED), placeholder);

        config("wrong");
        // The service answers a wrong key with a 400 whose message the plugin prints.
        String refused = new Server(ENABLE).stop();
        assertTrue(refused.contains("API key not valid") && !refused.contains(REGISTERED), refused);

        // Deleting two settings checks that the plugin writes them back from its defaults when it
        // saves.
        config("k1", "  welcome_message: true\n", "", "  translation_delay: 10\n", "");
        String started = new Server(ENABLE).stop();
        assertTrue(started.contains("[ET] If it is reading this in English, was translated of the Spanish!"), started);
        assertTrue(started.contains(REGISTERED));
        assertTrue(storedConfig().contains("welcome_message: true") && storedConfig().contains("translation_delay: 10"));
    }

    @Test
    void translateCommandStoresTheFlags() throws IOException {
        config("k1");
        // Covers an upper-case verb and setting, an unknown setting, a missing setting, and the
        // console as sender through a line that starts with /.
        String printed = new Server("join Alice en_us", "Alice: /translate disable mymessages",
                "Alice: /translate DISABLE Translations", "Alice: /translate enable foo", "Alice: /translate enable",
                "/translate enable mymessages").stop();
        assertTrue(printed.contains("[Server] §c[EasyTranslate] Only"), printed);
        assertEquals(2, count(printed, "[Alice] §c[EasyTranslate] Disabled translation of"), printed);
        assertEquals(2, count(printed, "[Alice] §c[EasyTranslate] Usage: /translate enable/disable"));
        // Both flags sit under Alice's UUID section, four spaces deep, translations before
        // mymessages.
        assertTrue(storedConfig().contains("translations: false\n    mymessages: false"), storedConfig());

        // The second run starts from the false flags saved above and turns both on.
        printed = new Server("join Alice en_us", "Alice: /translate enable translations", "Alice: /translate enable mymessages").stop();
        assertEquals(2, count(printed, "[Alice] §a[EasyTranslate] Enabled translation of"));
        assertTrue(storedConfig().contains("translations: true\n    mymessages: true"), storedConfig());
    }

    @Test
    void tabCompletionOffersWordsThenTheDefaultStatus() throws IOException {
        // With the mymessages default off, its status offer is the red one.
        config("k1", "default_player_mymessages_setting: true", "default_player_mymessages_setting: false");
        String printed = new Server("join Alice en_us", "tab Alice: /translate ", "tab Alice: /translate dis",
                "tab Alice: /translate enable t", "tab Alice: /translate foo m", "tab Alice: /translate enable mymessages",
                "tab Alice: /translate disable translations x").stop();
        // The leading empty element puts the prefix before the first list as well, so the six
        // answers must appear as consecutive lines: a trailing space gives an empty last argument
        // and both verbs, "dis" narrows to disable, and a full setting word or any word after it
        // is answered with that flag's status.
        assertTrue(printed.contains(String.join("\n[Server] Alice may complete: ", "", "[enable, disable]", "[disable]",
                "[translations]", "[]", "[§cYour messages are not currently being translated!]",
                "[§aPlayer's messages are currently being translated!]")), printed);
    }

    @Test
    void joinSeedsNewPlayersOnly() throws IOException {
        // New players are seeded with translations off, so Alice has to enable it herself.
        config("k1", "default_player_translations_setting: true", "default_player_translations_setting: false");
        String printed = new Server("join Alice en_us", "Alice: /translate enable translations").stop();
        assertTrue(printed.contains("[Alice] §a[ET] Messages in foreign languages are being translated for you!"));
        assertTrue(storedConfig().contains("translations: true\n    mymessages: true"), storedConfig());

        // With the welcome message off, the returning Alice keeps her stored flags while the new
        // Bob is seeded with the false default.
        Files.writeString(dir.resolve("plugins/EasyTranslate/config.yml"), storedConfig().replace("welcome_message: true", "welcome_message: false"));
        printed = new Server("join Alice en_us", "join Bob en_us").stop();
        assertFalse(printed.contains("translated for you"), printed);
        // Exactly one true pair shows that Alice's entry was neither reset nor duplicated.
        assertTrue(count(storedConfig(), "translations: true\n    mymessages: true") == 1 && storedConfig().contains("translations: false"));
    }

    @Test
    void chatReachesEachReaderInTheirLanguage() throws IOException {
        config("k1");
        // Four readers in three locales; Dave turns off both flags, so he is shown no translation
        // and his own line is translated for nobody.
        Server server = new Server("join Carol fr_fr", "join Alice es_es", "join Bob en_us", "join Dave en_us",
                "Dave: /translate disable translations", "Alice: Hola amigos, ¿cómo estáis hoy?", "Bob: Good morning friends",
                "Dave: /translate disable mymessages", "Dave: Good night");
        // Lines are handled one after another, so once Dave's chat echo arrives every earlier line
        // has been handled.
        server.until("[Dave] <Dave> Good night");
        // A repeated line is served from the cache, with the service gone.
        service.stop(0);
        server.type("Alice: Hola amigos, ¿cómo estáis hoy?");
        String printed = server.stop();
        // Bob and Carol each see Alice's line twice, the second time with the service stopped.
        assertEquals(2, count(printed, "[Bob] §7[ET] §fHello Fellow, how are today?"), printed);
        assertEquals(2, count(printed, "[Carol] §7[ET] §fSalut Amis, comment vous êtes aujourd'hui?"));
        assertTrue(printed.contains("[ET] Ran into an Error trying to translate!"));
        assertEquals(1, count(printed, "[Alice] §7[ET] §fBuenos días Amigos"));
        // Five in all, two for Bob, two for Carol and one for Alice, leaves none for Dave or
        // anyone else.
        assertEquals(5, count(printed, "§7[ET]"));
    }
}
