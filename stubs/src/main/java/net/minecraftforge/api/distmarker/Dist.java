// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.api.distmarker;

/** The side a class is meant for; the stand-in host is a client with its own server. */
public enum Dist { CLIENT, DEDICATED_SERVER }
