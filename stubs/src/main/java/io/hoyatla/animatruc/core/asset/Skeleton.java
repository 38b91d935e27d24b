// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.asset;

import java.util.List;

/** The bones in pack order; the first is the root. */
public record Skeleton(List<ModelBone> orderedBones) {
}
