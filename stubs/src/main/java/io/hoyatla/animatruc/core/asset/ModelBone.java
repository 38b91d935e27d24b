// Stand-in for the AnimaTruc mod, written for this project: not AnimaTruc's code.
package io.hoyatla.animatruc.core.asset;

public record ModelBone(String name) {
}
