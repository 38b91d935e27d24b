package cydara.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "cydara");

    /**
     * The tab's registry ID is "cydara:cydara". The item lookups sit inside suppliers, so they
     * run only after the items are registered. Calling get() any earlier would throw.
     */
    public static final RegistryObject<CreativeModeTab> CYDARA_TAB =
            TABS.register("cydara", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cydara"))
                    .m_257737_(() -> ModItems.WHITE_KING.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        // Entries are added in this order: boards, then the clock, then the white
                        // pieces, then the black pieces. Reordering these lines reorders the tab.
                        output.m_246326_(ModItems.BOARD_WHITE.get());
                        output.m_246326_(ModItems.BOARD_BLACK.get());
                        output.m_246326_(ModItems.CHESS_CLOCK.get());
                        output.m_246326_(ModItems.WHITE_PAWN.get());
                        output.m_246326_(ModItems.WHITE_ROOK.get());
                        output.m_246326_(ModItems.WHITE_KNIGHT.get());
                        output.m_246326_(ModItems.WHITE_BISHOP.get());
                        output.m_246326_(ModItems.WHITE_QUEEN.get());
                        output.m_246326_(ModItems.WHITE_KING.get());
                        output.m_246326_(ModItems.BLACK_PAWN.get());
                        output.m_246326_(ModItems.BLACK_ROOK.get());
                        output.m_246326_(ModItems.BLACK_KNIGHT.get());
                        output.m_246326_(ModItems.BLACK_BISHOP.get());
                        output.m_246326_(ModItems.BLACK_QUEEN.get());
                        output.m_246326_(ModItems.BLACK_KING.get());
                    }).m_257652_());

    private ModTabs() {
    }

    /**
     * Call this with the mod event bus during mod construction, next to ModItems registration.
     * Otherwise CYDARA_TAB is never registered.
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
