// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * No getServer here, unlike Forge's event.
 */
public class ServerStartingEvent extends Event {
}
