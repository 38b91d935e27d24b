// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.locale.Language;

/** The only kind of component: literal text (key null) or a translation key with arguments. */
public final class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Appends a part; returns this. */
    public MutableComponent m_7220_(Component part) {
        siblings.add(part);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        siblings.forEach(s -> copy.siblings.add(s.m_6881_()));
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : Language.translate(key, args));
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
}
