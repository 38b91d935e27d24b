// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
// Pack JSON: {"bones":["root",...],"clips":{"move":[{"time":0,"bones":{"root":[x,y,z]}},...]}} (time in ticks, x y z in 1/16 block).
package io.hoyatla.animatruc.forge.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.hoyatla.animatruc.core.animation.AnimationClip;
import io.hoyatla.animatruc.core.asset.AnimationAssetPack;
import io.hoyatla.animatruc.core.asset.ModelBone;
import io.hoyatla.animatruc.core.asset.Skeleton;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class AnimaTrucForgePackLoader {
    /** Reads assets/<namespace>/<path> from the class path; a missing or malformed pack throws IOException. */
    public AnimationAssetPack loadFromModResources(ResourceLocation id) throws IOException {
        String path = "assets/" + id.namespace() + "/" + id.path();
        InputStream in = AnimaTrucForgePackLoader.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            List<ModelBone> bones = new ArrayList<>();
            for (JsonElement bone : json.getAsJsonArray("bones")) bones.add(new ModelBone(bone.getAsString()));
            Map<String, AnimationClip> clips = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> clip : json.getAsJsonObject("clips").entrySet()) {
                Map<String, List<float[]>> tracks = new LinkedHashMap<>();
                for (JsonElement frame : clip.getValue().getAsJsonArray()) {
                    float time = frame.getAsJsonObject().get("time").getAsFloat();
                    for (Map.Entry<String, JsonElement> bone : frame.getAsJsonObject().getAsJsonObject("bones").entrySet()) {
                        JsonArray v = bone.getValue().getAsJsonArray();
                        tracks.computeIfAbsent(bone.getKey(), k -> new ArrayList<>())
                                .add(new float[] {time, v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat()});
                    }
                }
                clips.put(clip.getKey(), new AnimationClip(tracks));
            }
            return new AnimationAssetPack(new Skeleton(List.copyOf(bones)), Collections.unmodifiableMap(clips));
        } catch (RuntimeException e) {
            throw new IOException("Unreadable AnimaTruc pack " + path, e);
        }
    }
}
