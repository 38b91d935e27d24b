/*
 * Optional link to the AnimaTruc animation mod for chess-piece motion. initialize runs once,
 * checks whether that mod is loaded and, if so, loads one asset pack per piece type plus a
 * fallback pack into static state. createRuntimeClip then picks a pack for a piece, resolves a
 * move or capture clip with fallbacks, starts an animator on it and wraps it in a RuntimeClip.
 * Each sampleYOffset call on that wrapper advances playback one step and returns a clamped
 * vertical offset. When the mod is absent or nothing usable loaded, createRuntimeClip returns
 * null.
 */
package cydara.animation;

import cydara.game.ChessBoard;

import com.mojang.logging.LogUtils;

import io.hoyatla.animatruc.core.animation.AnimationClip;
import io.hoyatla.animatruc.core.animation.ClipState;
import io.hoyatla.animatruc.core.animation.Transform;
import io.hoyatla.animatruc.core.asset.AnimationAssetPack;
import io.hoyatla.animatruc.core.asset.ModelBone;
import io.hoyatla.animatruc.core.runtime.AnimaTrucRuntime;
import io.hoyatla.animatruc.core.runtime.AnimatorContext;
import io.hoyatla.animatruc.core.runtime.AnimatorInstance;
import io.hoyatla.animatruc.core.runtime.AnimatorResult;
import io.hoyatla.animatruc.forge.pack.AnimaTrucForgePackLoader;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class AnimaTrucBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String MOD_ID = "animatruc";
    /**
     * Root bone name used when a pack's skeleton lists no bones.
     */
    private static final String ROOT_BONE_FALLBACK = "group";
    private static final String MOVE_CLIP = "move";
    private static final String TAKE_CLIP = "take";

    /**
     * The fallback serves any piece type whose own pack failed to load; it points at the same
     * resource as the pawn entry below.
     */
    private static final ResourceLocation FALLBACK_PACK_LOCATION = ResourceLocation.parse("cydara:pawn_root_black.animatrucpack");
    private static final Map<ChessBoard.PieceType, ResourceLocation> PIECE_PACK_LOCATIONS = Map.of(
            ChessBoard.PieceType.PAWN, ResourceLocation.parse("cydara:pawn_root_black.animatrucpack"),
            ChessBoard.PieceType.ROOK, ResourceLocation.parse("cydara:rook_black.animatrucpack"),
            ChessBoard.PieceType.KNIGHT, ResourceLocation.parse("cydara:knight_black.animatrucpack"),
            ChessBoard.PieceType.BISHOP, ResourceLocation.parse("cydara:bishop_black.animatrucpack"),
            ChessBoard.PieceType.QUEEN, ResourceLocation.parse("cydara:queen_black.animatrucpack"),
            ChessBoard.PieceType.KING, ResourceLocation.parse("cydara:king_black.animatrucpack")
    );

    /**
     * Holds only packs that loaded; a missing key falls through to fallbackPack in
     * createRuntimeClip.
     */
    private static final Map<ChessBoard.PieceType, AnimationAssetPack> PACKS = new EnumMap<>(ChessBoard.PieceType.class);
    @Nullable
    private static AnimationAssetPack fallbackPack;

    /**
     * initialized makes repeat calls no-ops; available stays false until initialize runs and finds
     * the mod loaded.
     */
    private static boolean initialized;
    private static boolean available;

    private AnimaTrucBridge() {
    }

    /**
     * The flag is set before any loading, so a pack that fails here is never retried on a later
     * call.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }

        initialized = true;
        available = ModList.get().isLoaded(MOD_ID);

        if (!available) {
            LOGGER.warn("AnimaTruc mod is not loaded: using vanilla piece animation only");
            return;
        }

        AnimaTrucForgePackLoader loader = new AnimaTrucForgePackLoader();
        // Each tryLoad contains its own failure, so one bad pack leaves the fallback and the other
        // packs usable.
        fallbackPack = tryLoad(loader, FALLBACK_PACK_LOCATION);

        for (Map.Entry<ChessBoard.PieceType, ResourceLocation> entry : PIECE_PACK_LOCATIONS.entrySet()) {
            AnimationAssetPack pack = tryLoad(loader, entry.getValue());
            if (pack != null) {
                PACKS.put(entry.getKey(), pack);
            }
        }

        LOGGER.info("AnimaTruc integration initialized: loaded {} piece packs (fallback={})",
                PACKS.size(),
                fallbackPack != null);
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * Returns null when the mod is absent, piece is null, neither the type's pack nor the fallback
     * exists, or no clip resolves. Example: a knight capture with no knight pack uses
     * fallbackPack, asks for "take", and may end on "move" or on any clip there.
     */
    @Nullable
    public static RuntimeClip createRuntimeClip(@Nullable ChessBoard.Piece piece, boolean captureMove) {
        if (!available || piece == null) {
            return null;
        }

        AnimationAssetPack pack = PACKS.getOrDefault(piece.type(), fallbackPack);
        if (pack == null) {
            return null;
        }

        String requestedClip = captureMove ? TAKE_CLIP : MOVE_CLIP;
        AnimationClip clip = resolveClip(pack, requestedClip);
        // On a miss, retry in the fallback and switch pack so the root bone comes from the
        // skeleton that owns the clip; the identity check skips repeating the same lookup.
        if (clip == null && fallbackPack != null && fallbackPack != pack) {
            clip = resolveClip(fallbackPack, requestedClip);
            pack = fallbackPack;
        }
        if (clip == null) {
            return null;
        }

        AnimatorInstance animator = AnimaTrucRuntime.createAnimator();
        // The same ClipState object is kept in RuntimeClip, so sampleYOffset advances exactly the
        // state the animator is playing.
        ClipState clipState = new ClipState(clip, 1.0F, false);
        animator.play(clipState);

        String rootBone = ROOT_BONE_FALLBACK;
        // The first bone in the skeleton's order is taken as the root.
        if (!pack.skeleton().orderedBones().isEmpty()) {
            rootBone = pack.skeleton().orderedBones().get(0).name();
        }

        return new RuntimeClip(animator, clipState, rootBone);
    }

    /**
     * A plain "move" request that misses returns null at once; only "take" goes on to the extra
     * fallbacks.
     */
    @Nullable
    private static AnimationClip resolveClip(AnimationAssetPack pack, String requestedClip) {
        AnimationClip clip = pack.clip(requestedClip);
        if (clip != null) {
            return clip;
        }
        // A missing capture clip falls back to "move", then to any clip in the pack.
        if (!TAKE_CLIP.equals(requestedClip)) {
            return null;
        }
        clip = pack.clip(MOVE_CLIP);
        if (clip != null) {
            return clip;
        }
        if (pack.clipsByName().isEmpty()) {
            return null;
        }
        // Which clip counts as "any" depends on the iteration order of the map clipsByName
        // returns.
        return pack.clipsByName().values().iterator().next();
    }

    /**
     * Catches Throwable, not only Exception, so errors thrown while loading also end as a logged
     * warning and null.
     */
    @Nullable
    private static AnimationAssetPack tryLoad(AnimaTrucForgePackLoader loader, ResourceLocation location) {
        try {
            return loader.loadFromModResources(location);
        } catch (Throwable throwable) {
            LOGGER.warn("Failed to load AnimaTruc pack {}: {}", location, throwable.toString());
            return null;
        }
    }

    /**
     * One animator playing one clip, plus the bone to read from; only createRuntimeClip builds
     * these, with playback already started.
     */
    public static final class RuntimeClip {
        private final AnimatorInstance animator;
        private final ClipState clipState;
        private final String rootBone;

        private RuntimeClip(AnimatorInstance animator, ClipState clipState, String rootBone) {
            this.animator = animator;
            this.clipState = clipState;
            this.rootBone = rootBone;
        }

        /**
         * Convert root-bone Y translation (16 units per block) to a visual offset in blocks.
         */
        public double sampleYOffset() {
            // Each call steps the clip by a fixed 1.0F, so the offset follows the number of calls,
            // not elapsed time.
            clipState.advance(1.0F);
            // Always sample with a near context so playback is not skipped.
            AnimatorResult result = animator.update(AnimatorContext.visibleNear(), 1.0F);
            Transform transform = result.pose().transform(rootBone);
            // A pose without the root bone gives no offset.
            if (transform == null) {
                return 0.0D;
            }
            // Example: a root translation of y = 8 gives 0.5 blocks, which the clamp cuts to 0.25;
            // y = -2 gives -0.125 and passes unchanged.
            double yOffset = transform.translation().y() / 16.0D;
            // Clamp so the model stays close to the board plane.
            return Math.max(-0.25D, Math.min(0.25D, yOffset));
        }
    }
}
