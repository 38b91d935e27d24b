package cydara;

/**
 * Build-level feature switches.
 */
public final class ReleaseFlags {

    /**
     * Whether the wood-set chess pieces are enabled.
     */
    public static final boolean WOOD_SET_ENABLED = false;

    private ReleaseFlags() {
    }
}
