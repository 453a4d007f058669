/*
 * Holds int identifiers for views as public static final fields, with no methods or instance
 * state. Most are constant variables set at their declaration. The eleven dialog_ fields are blank
 * finals assigned in the static initializer at the end, so they take their values only when the
 * class is initialized and, unlike the rest, cannot serve as switch case labels. Values rise in
 * declaration order, and none repeats.
 */
package com.valtarel.sdk;

/**
 * Resource identifiers for Views.
 *
 */
public final class ViewIds
{
    /**
     * Values 2131296299 through 2131296314 run consecutively for the sixteen fields up to
     * action_mode_close_button; the run breaks at the next field.
     */
    public static final int action_bar = 2131296299;
    public static final int action_bar_activity_content = 2131296300;
    public static final int action_bar_container = 2131296301;
    public static final int action_bar_root = 2131296302;
    public static final int action_bar_spinner = 2131296303;
    public static final int action_bar_subtitle = 2131296304;
    public static final int action_bar_title = 2131296305;
    public static final int action_container = 2131296306;
    public static final int action_context_bar = 2131296307;
    public static final int action_divider = 2131296308;
    public static final int action_image = 2131296309;
    public static final int action_menu_divider = 2131296310;
    public static final int action_menu_presenter = 2131296311;
    public static final int action_mode_bar = 2131296312;
    public static final int action_mode_bar_stub = 2131296313;
    public static final int action_mode_close_button = 2131296314;
    /**
     * Skips 2131296315, which no field in this class holds, so the values are not contiguous even
     * within a block of related names.
     */
    public static final int action_text = 2131296316;
    public static final int actions = 2131296317;
    public static final int activity_chooser_view_content = 2131296318;
    public static final int add = 2131296319;
    /**
     * From here the gaps widen, for example from 2131296319 for add to 2131296324 for alertTitle,
     * so values cannot be derived by counting fields.
     */
    public static final int alertTitle = 2131296324;
    public static final int async = 2131296327;
    public static final int blocking = 2131296333;
    public static final int bottom = 2131296336;
    /**
     * Jumps from bottom's 2131296336 to 2131296419, a gap of 83.
     */
    public static final int buttonPanel = 2131296419;
    public static final int checkbox = 2131296431;
    public static final int chronometer = 2131296449;
    public static final int content = 2131296460;
    public static final int contentPanel = 2131296461;
    public static final int custom = 2131296465;
    public static final int customPanel = 2131296466;
    public static final int decor_content_parent = 2131296469;
    public static final int default_activity_button = 2131296470;
    /**
     * First of eleven blank finals. Each must receive exactly one assignment in the static block
     * below, or the class does not compile. Because none is a constant variable, a read from other
     * code goes through class initialization rather than using a value fixed when that code is
     * built.
     */
    public static final int dialog_button_left;
    public static final int dialog_button_right;
    public static final int dialog_imageView;
    public static final int dialog_linearlayout_dialogContainer;
    public static final int dialog_linearlayout_dialogSubContainer;
    public static final int dialog_progressBar;
    public static final int dialog_relativelayout_mediaContainer;
    public static final int dialog_relativelayout_viewContainer;
    public static final int dialog_textview_content;
    public static final int dialog_textview_title;
    /**
     * Last blank final. Its value, 2131296542, sits below edit_query's 2131296651, so the dialog_
     * fields keep the class's ascending order by value.
     */
    public static final int dialog_webView;
    /**
     * Resumes the constant fields at 2131296651, which is 109 above dialog_webView.
     */
    public static final int edit_query = 2131296651;
    public static final int end = 2131296652;
    public static final int expand_activities_button = 2131296707;
    public static final int expanded_menu = 2131296708;
    public static final int forever = 2131296716;
    public static final int group_divider = 2131296721;
    public static final int home = 2131296729;
    public static final int icon = 2131296731;
    public static final int icon_group = 2131296732;
    public static final int image = 2131296735;
    public static final int info = 2131296741;
    public static final int italic = 2131296744;
    public static final int left = 2131296916;
    public static final int line1 = 2131296919;
    public static final int line3 = 2131296921;
    public static final int listMode = 2131296928;
    public static final int list_item = 2131296930;
    public static final int message = 2131297109;
    public static final int multiply = 2131297117;
    public static final int none = 2131297128;
    public static final int normal = 2131297129;
    public static final int notification_background = 2131297132;
    public static final int notification_main_column = 2131297133;
    public static final int notification_main_column_container = 2131297134;
    public static final int parentPanel = 2131297144;
    public static final int progress_circular = 2131297165;
    public static final int progress_horizontal = 2131297166;
    public static final int radio = 2131297167;
    public static final int right = 2131297220;
    public static final int right_icon = 2131297221;
    public static final int right_side = 2131297222;
    public static final int screen = 2131297351;
    public static final int scrollIndicatorDown = 2131297353;
    public static final int scrollIndicatorUp = 2131297354;
    public static final int scrollView = 2131297356;
    public static final int search_badge = 2131297366;
    public static final int search_bar = 2131297367;
    public static final int search_button = 2131297368;
    public static final int search_close_btn = 2131297369;
    public static final int search_edit_frame = 2131297370;
    public static final int search_go_btn = 2131297371;
    public static final int search_mag_icon = 2131297372;
    public static final int search_plate = 2131297373;
    public static final int search_src_text = 2131297374;
    public static final int search_voice_btn = 2131297375;
    public static final int select_dialog_listview = 2131297377;
    public static final int shortcut = 2131297382;
    public static final int spacer = 2131297401;
    public static final int split_action_bar = 2131297406;
    public static final int src_atop = 2131297420;
    public static final int src_in = 2131297421;
    public static final int src_over = 2131297422;
    public static final int start = 2131297424;
    public static final int submenuarrow = 2131297428;
    public static final int submit_area = 2131297429;
    public static final int tabMode = 2131297434;
    public static final int tag_transition_group = 2131297440;
    public static final int tag_unhandled_key_event_manager = 2131297441;
    public static final int tag_unhandled_key_listeners = 2131297442;
    public static final int text = 2131297443;
    public static final int text2 = 2131297445;
    public static final int textSpacerNoButtons = 2131297446;
    public static final int textSpacerNoTitle = 2131297447;
    public static final int time = 2131297455;
    public static final int title = 2131297456;
    public static final int titleDividerNoCustom = 2131297458;
    public static final int title_template = 2131297459;
    public static final int top = 2131297460;
    public static final int topPanel = 2131297461;
    public static final int uniform = 2131297820;
    public static final int up = 2131297822;
    /**
     * Highest value in the class, 2131297841, which is 19 above up's 2131297822.
     */
    public static final int wrap_content = 2131297841;

    static {
        // These assignments run once at class initialization, in this order. They give the eleven
        // blank fields the consecutive values 2131296532 through 2131296542, which is 11 values in
        // 10 steps.
        dialog_button_left = 2131296532;
        dialog_button_right = 2131296533;
        dialog_imageView = 2131296534;
        dialog_linearlayout_dialogContainer = 2131296535;
        dialog_linearlayout_dialogSubContainer = 2131296536;
        dialog_progressBar = 2131296537;
        dialog_relativelayout_mediaContainer = 2131296538;
        dialog_relativelayout_viewContainer = 2131296539;
        dialog_textview_content = 2131296540;
        dialog_textview_title = 2131296541;
        // Completes the block, so every blank final declared above is now assigned exactly once,
        // as Java requires for the class to compile.
        dialog_webView = 2131296542;
    }
}
