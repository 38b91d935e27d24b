// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;

/** Chat text: literal or translatable (key and arguments), followed by appended parts. */
public interface Component {
    /** The text as shown: translations resolved through {@link net.minecraft.locale.Language}. */
    String getString();

    /** A copy (appended parts copied too). */
    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /**
     * JSON form: {"text": ...} or {"translate": key, "with": [args]}, plus "extra": [parts]. Arguments
     * that are components are objects; others stay numbers, booleans or strings.
     */
    final class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component component) {
            return write(component).toString();
        }

        public static MutableComponent m_130701_(String json) {
            return read(JsonParser.parseString(json));
        }

        private static JsonObject write(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.key == null) {
                o.addProperty("text", c.text);
            } else {
                o.addProperty("translate", c.key);
                JsonArray with = new JsonArray();
                for (Object arg : c.args) {
                    // Numbers and booleans stay JSON numbers and booleans here, and readArg brings
                    // them back as int, long, double or boolean; Minecraft 1.20.1 writes every
                    // argument that is not a component as a string.
                    with.add(arg instanceof Component a ? write(a) : arg instanceof Number n ? new JsonPrimitive(n)
                            : arg instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(arg)));
                }
                if (!with.isEmpty()) {
                    o.add("with", with);
                }
            }
            if (!c.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                c.siblings.forEach(s -> extra.add(write(s)));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent read(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return m_237113_(json.getAsString());
            }
            // A JSON array throws here; Minecraft reads an array as its first element with the
            // rest appended as parts.
            if (!json.isJsonObject()) {
                throw new JsonParseException("Not a component: " + json);
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = readArg(with.get(i));
                }
                c = new MutableComponent(null, o.get("translate").getAsString(), args);
            } else if (o.has("text")) {
                c = m_237113_(o.get("text").getAsString());
            } else {
                // Only text and translate are read; Minecraft also reads keybind, score, selector
                // and nbt contents and style fields such as color.
                throw new JsonParseException("Not a component: " + json);
            }
            if (o.has("extra")) {
                o.getAsJsonArray("extra").forEach(e -> c.m_7220_(read(e)));
            }
            return c;
        }

        private static Object readArg(JsonElement e) {
            if (!e.isJsonPrimitive()) {
                return read(e);
            }
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (!p.isNumber()) {
                return p.getAsString();
            }
            BigDecimal n = p.getAsBigDecimal();
            if (n.scale() > 0) {
                return n.doubleValue();
            }
            long l = n.longValueExact();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
    }
}
