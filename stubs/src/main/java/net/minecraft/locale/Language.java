// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

/** The en_us translations of the loaded mods. */
public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private Language() {
    }

    /** Host: loads assets/&lt;modId&gt;/lang/en_us.json from the class path, if there is one. */
    public static synchronized void addMod(String modId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The translation of the key (the key itself when unknown) with %s filled by the arguments in
     * order and %N$s by position; component arguments are resolved in turn.
     */
    public static synchronized String translate(String key, Object... args) {
        String format = TRANSLATIONS.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0;
        int last = 0;
        // "%%" is left as written here; Minecraft turns it into a single %.
        while (m.find()) {
            out.append(format, last, m.start());
            last = m.end();
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = i >= 0 && i < args.length ? args[i] : m.group();
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return out.append(format, last, format.length()).toString();
    }
}
