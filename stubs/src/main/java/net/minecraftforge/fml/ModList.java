// Stand-in for Forge, written for this project: not Forge's code.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The loaded mods: the host adds each mod it loads; the AnimaTruc stand-in counts when its classes are present. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    private ModList() {
        try {
            Class.forName("io.hoyatla.animatruc.forge.pack.AnimaTrucForgePackLoader", false, ModList.class.getClassLoader());
            ids.add("animatruc");
        } catch (ClassNotFoundException e) {
            // AnimaTruc is absent.
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** Host side: marks a mod as loaded. */
    public void add(String modId) {
        ids.add(modId);
    }
}
