/*
 * Defines integer ID constants for the databinding package, named after layout and view
 * identifiers. Every field except dataBinding is initialised inline; dataBinding is assigned once
 * in the static initializer.
 */
package androidx.databinding.n;

public final class a {
    /**
     * Fields initialised inline with a literal are compile-time constants, so other classes copy
     * the value into their own code when compiled, and changing one here needs those classes
     * recompiled.
     */
    public static final int action_container = 2131296333;
    public static final int action_divider = 2131296336;
    public static final int action_image = 2131296337;
    public static final int action_text = 2131296344;
    public static final int actions = 2131296345;
    public static final int async = 2131296419;
    public static final int blocking = 2131296465;
    public static final int bottom = 2131296467;
    public static final int chronometer = 2131296540;
    /**
     * Left blank here and assigned in the static block, so it is not a compile-time constant; code
     * that uses it reads the value from this class at run time.
     */
    public static final int dataBinding;
    public static final int end = 2131296776;
    public static final int forever = 2131296839;
    public static final int icon = 2131296908;
    public static final int icon_group = 2131296910;
    public static final int info = 2131296970;
    public static final int italic = 2131297017;
    public static final int left = 2131297062;
    public static final int line1 = 2131297072;
    public static final int line3 = 2131297073;
    public static final int none = 2131297206;
    public static final int normal = 2131297207;
    public static final int notification_background = 2131297210;
    public static final int notification_main_column = 2131297211;
    public static final int notification_main_column_container = 2131297212;
    public static final int right = 2131297401;
    public static final int right_icon = 2131297403;
    public static final int right_side = 2131297404;
    public static final int start = 2131297553;
    public static final int tag_transition_group = 2131297598;
    public static final int tag_unhandled_key_event_manager = 2131297599;
    public static final int tag_unhandled_key_listeners = 2131297600;
    public static final int text = 2131297608;
    public static final int text2 = 2131297610;
    public static final int time = 2131297632;
    public static final int title = 2131297637;
    public static final int top = 2131297645;

    static {
        // Runs once during class initialization, before any code can read dataBinding.
        dataBinding = 2131296638;
    }
}
