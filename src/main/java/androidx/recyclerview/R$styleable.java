/*
 * Holds styleable attribute arrays and index constants that code reading XML attributes through a
 * TypedArray uses together. Each int[] lists attribute resource IDs, and each RecyclerView_
 * constant is a position in the RecyclerView array, so reading index 8 from a TypedArray obtained
 * with that array yields the layoutManager value.
 */
package androidx.recyclerview;

public final class R$styleable {

    public static final int[] ColorStateListItem;

    public static final int[] FontFamily;

    public static final int[] FontFamilyFont;

    public static final int[] GradientColor;

    public static final int[] GradientColorItem;

    public static final int[] RecyclerView;

    /**
     * The index constants are not in name order: android_orientation is 0, clipToPadding 1 and
     * descendantFocusability 2, matching the array's entry order, so changing either side without
     * the other misreads attributes.
     */
    public static final int RecyclerView_android_clipToPadding = 1;

    public static final int RecyclerView_android_descendantFocusability = 2;

    public static final int RecyclerView_android_orientation = 0;

    public static final int RecyclerView_fastScrollEnabled = 3;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static final int RecyclerView_layoutManager = 8;

    public static final int RecyclerView_reverseLayout = 9;

    public static final int RecyclerView_spanCount = 10;

    public static final int RecyclerView_stackFromEnd = 11;

    static {
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968629, 2130969220 };
        FontFamily = new int[] { 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969108, 2130969117, 2130969118, 2130969119, 2130969893 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
        // Twelve entries, indices 0 to 11, in ascending numeric order, one for each RecyclerView_
        // index constant above.
        RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969230, 2130969574, 2130969642, 2130969653 };
    }
}
