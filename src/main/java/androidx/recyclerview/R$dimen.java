/*
 * Holds three RecyclerView fast-scroll dimension resource IDs as constants, all assigned together
 * in a static initializer block.
 */
package androidx.recyclerview;

public final class R$dimen {

    public static final int fastscroll_default_thickness;

    public static final int fastscroll_margin;

    public static final int fastscroll_minimum_range;

    static {
        fastscroll_default_thickness = 2131166023;
        fastscroll_margin = 2131166024;
        fastscroll_minimum_range = 2131166025;
    }
}
