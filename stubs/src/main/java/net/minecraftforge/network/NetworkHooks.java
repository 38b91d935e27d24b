// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.network;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import standin.Host;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** Opens the provider's menu on the server and, through the host, its client menu and screen. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        Host.openScreen(player, provider, pos);
    }
}
