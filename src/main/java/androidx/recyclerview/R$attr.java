/*
 * Holds one attribute resource id as a constant, set once in a static initializer.
 */
package androidx.recyclerview;

/**
 * Attribute resource IDs; the default style that RecyclerView's constructor falls back to.
 */
public final class R$attr {

    public static final int recyclerViewStyle;

    static {
        recyclerViewStyle = 2130969573;
    }
}
