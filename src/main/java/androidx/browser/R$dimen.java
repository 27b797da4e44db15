/*
 * Holds two dimension resource IDs for the browser actions context menu, set in a static block.
 */
package androidx.browser;

public final class R$dimen {

    public static final int browser_actions_context_menu_max_width;

    public static final int browser_actions_context_menu_min_padding;

    static {
        browser_actions_context_menu_max_width = 2131165948;
        browser_actions_context_menu_min_padding = 2131165949;
    }
}
