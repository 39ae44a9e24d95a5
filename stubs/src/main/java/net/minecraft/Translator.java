// Stand-in for the game's translation table, filled from en_US.lang files ("key=value" a line).
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Translator {
    private static final Map<String, String> TABLE = new ConcurrentHashMap<>();

    static {
        addLangFile("assets/minecraft/lang/en_US.lang");
    }

    private Translator() {
    }

    public static void addLangFile(String resource) {
        InputStream in = Translator.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int split = line.indexOf('=');
                if (split > 0 && !line.startsWith("#")) {
                    TABLE.put(line.substring(0, split), line.substring(split + 1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The key itself when the table has no value for it.
     */
    public static String get(String key) {
        return TABLE.getOrDefault(key, key);
    }

    public static String getFormatted(String key, Object... args) {
        return String.format(get(key), args);
    }
}
