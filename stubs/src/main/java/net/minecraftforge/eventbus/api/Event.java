// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.eventbus.api;

/**
 * No cancelling or result here, unlike Forge's Event.
 */
public class Event {
}
