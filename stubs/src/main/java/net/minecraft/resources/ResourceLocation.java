// Stand-in for Minecraft 1.20.1, written for this project: not the game's code.
package net.minecraft.resources;

/** An id such as cydara:white_pawn. */
public record ResourceLocation(String namespace, String path) {
    /** "ns:path"; without a colon the namespace is minecraft. */
    public static ResourceLocation parse(String id) {
        // ":x" gives an empty namespace; Minecraft gives minecraft:x.
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
