// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws no pixels: keeps each blit and each string drawn, in order. */
public class GuiGraphics {
    /** Everything drawn, in order: "blit TEXTURE x y u v w h" and "text x y: STRING". */
    public final List<String> drawn = new ArrayList<>();
    /** The strings drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    /** blit */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add("blit " + texture + " " + x + " " + y + " " + u + " " + v + " " + width + " " + height);
    }

    /** drawString: returns the x where the text ends (6 pixels a character). */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String string = text.getString();
        drawn.add("text " + x + " " + y + ": " + string);
        texts.add(string);
        return x + 6 * string.length();
    }
}
