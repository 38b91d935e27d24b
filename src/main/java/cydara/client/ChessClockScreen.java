/*
 * Client screen for the chess clock menu. It draws a background cut from the vanilla generic_54
 * container texture and writes text over it: a title, the menu's configured time limit in minutes,
 * and fixed explanatory lines.
 */
package cydara.client;

import cydara.menu.ChessClockMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ChessClockScreen extends AbstractContainerScreen<ChessClockMenu> {
    private static final int ROW_COUNT = 2;
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("minecraft:textures/gui/container/generic_54.png");

    public ChessClockScreen(ChessClockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 150;
        this.f_97731_ = 9999;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Two rows of 18 pixels plus 17 gives 53, the height of the top slice taken from the
        // texture's top edge.
        int topSectionHeight = ROW_COUNT * 18 + 17;
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, topSectionHeight);
        // The bottom slice is 96 pixels tall, taken from v 126, and drawn right under the top
        // slice, so the two slices together span 53 + 96 = 149 pixels.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_ + topSectionHeight, 0, 126, this.f_97726_, 96);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x2A2018, false);
        // The minutes value is read from the menu on every frame and fills the translation's
        // argument.
        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("screen.cydara.chess_clock.time_limit_label", this.f_97732_.configuredTimeLimitMinutes()),
                8,
                47,
                0x404040,
                false
        );
        // The text lines sit at fixed offsets 10 pixels apart, and the two notes below use a
        // separate grey; moving the background slices means moving these offsets too.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.cydara.chess_clock.row_1"), 8, 57, 0x404040, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.cydara.chess_clock.row_2"), 8, 67, 0x404040, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.cydara.chess_clock.ai_note"), 8, 79, 0x606060, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.cydara.chess_clock.ai_difficulty_note"), 8, 89, 0x606060, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing runs in three passes: m_280273_ first, then the superclass rendering, then
        // m_280072_ with the mouse position, so the order decides what ends up on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
