// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** font */
    protected Font f_96547_ = new Font();
    /** title */
    protected final Component f_96539_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** renderBackground: the dimmed world behind the screen (no pixels here). */
    public void m_280273_(GuiGraphics guiGraphics) {
    }
}
