package android.support.transition;

public final class R
{
  public static final class attr
  {
    public static final int font = 2130968814;
    public static final int fontProviderAuthority = 2130968816;
    public static final int fontProviderCerts = 2130968817;
    public static final int fontProviderFetchStrategy = 2130968818;
    public static final int fontProviderFetchTimeout = 2130968819;
    public static final int fontProviderPackage = 2130968820;
    public static final int fontProviderQuery = 2130968821;
    public static final int fontStyle = 2130968822;
    public static final int fontWeight = 2130968823;
  }
  
  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034259;
  }
  
  public static final class color
  {
    public static final int notification_action_color_filter = 2131099861;
    public static final int notification_icon_bg_color = 2131099862;
    public static final int ripple_material_light = 2131099909;
    public static final int secondary_text_default_material_light = 2131099913;
  }
  
  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165283;
    public static final int compat_button_inset_vertical_material = 2131165284;
    public static final int compat_button_padding_horizontal_material = 2131165285;
    public static final int compat_button_padding_vertical_material = 2131165286;
    public static final int compat_control_corner_material = 2131165287;
    public static final int notification_action_icon_size = 2131165379;
    public static final int notification_action_text_size = 2131165380;
    public static final int notification_big_circle_margin = 2131165381;
    public static final int notification_content_margin_start = 2131165382;
    public static final int notification_large_icon_height = 2131165383;
    public static final int notification_large_icon_width = 2131165384;
    public static final int notification_main_column_padding_top = 2131165385;
    public static final int notification_media_narrow_margin = 2131165386;
    public static final int notification_right_icon_size = 2131165387;
    public static final int notification_right_side_padding_top = 2131165388;
    public static final int notification_small_icon_background_padding = 2131165389;
    public static final int notification_small_icon_size_as_large = 2131165390;
    public static final int notification_subtext_size = 2131165391;
    public static final int notification_top_pad = 2131165392;
    public static final int notification_top_pad_large_text = 2131165393;
  }
  
  public static final class drawable
  {
    public static final int notification_action_background = 2131231160;
    public static final int notification_bg = 2131231162;
    public static final int notification_bg_low = 2131231163;
    public static final int notification_bg_low_normal = 2131231164;
    public static final int notification_bg_low_pressed = 2131231165;
    public static final int notification_bg_normal = 2131231166;
    public static final int notification_bg_normal_pressed = 2131231167;
    public static final int notification_icon_background = 2131231170;
    public static final int notification_template_icon_bg = 2131231177;
    public static final int notification_template_icon_low_bg = 2131231178;
    public static final int notification_tile_bg = 2131231179;
    public static final int notify_panel_notification_icon_bg = 2131231182;
  }
  
  public static final class id
  {
    public static final int action_container = 2131296286;
    public static final int action_divider = 2131296288;
    public static final int action_image = 2131296289;
    public static final int action_text = 2131296296;
    public static final int actions = 2131296297;
    public static final int async = 2131296414;
    public static final int blocking = 2131296429;
    public static final int chronometer = 2131296514;
    public static final int forever = 2131296809;
    public static final int ghost_view = 2131296827;
    public static final int icon = 2131296858;
    public static final int icon_group = 2131296859;
    public static final int info = 2131296867;
    public static final int italic = 2131296871;
    public static final int line1 = 2131296897;
    public static final int line3 = 2131296898;
    public static final int normal = 2131297131;
    public static final int notification_background = 2131297133;
    public static final int notification_main_column = 2131297138;
    public static final int notification_main_column_container = 2131297139;
    public static final int parent_matrix = 2131297199;
    public static final int right_icon = 2131297423;
    public static final int right_side = 2131297424;
    public static final int save_image_matrix = 2131297451;
    public static final int save_non_transition_alpha = 2131297452;
    public static final int save_scale_type = 2131297453;
    public static final int tag_transition_group = 2131297641;
    public static final int text = 2131297646;
    public static final int text2 = 2131297648;
    public static final int time = 2131297674;
    public static final int title = 2131297730;
    public static final int transition_current_scene = 2131297753;
    public static final int transition_layout_save = 2131297754;
    public static final int transition_position = 2131297755;
    public static final int transition_scene_layoutid_cache = 2131297756;
    public static final int transition_transform = 2131297757;
  }
  
  public static final class integer
  {
    public static final int status_bar_notification_info_maxnum = 2131361891;
  }
  
  public static final class layout
  {
    public static final int notification_action = 2131427601;
    public static final int notification_action_tombstone = 2131427602;
    public static final int notification_template_custom_big = 2131427611;
    public static final int notification_template_icon_group = 2131427612;
    public static final int notification_template_part_chronometer = 2131427616;
    public static final int notification_template_part_time = 2131427617;
  }
  
  public static final class string
  {
    public static final int status_bar_notification_info_overflow = 2131756939;
  }
  
  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131820833;
    public static final int TextAppearance_Compat_Notification_Info = 2131820834;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820836;
    public static final int TextAppearance_Compat_Notification_Time = 2131820839;
    public static final int TextAppearance_Compat_Notification_Title = 2131820841;
    public static final int Widget_Compat_NotificationActionContainer = 2131820966;
    public static final int Widget_Compat_NotificationActionText = 2131820967;
  }
  
  public static final class styleable
  {
    public static final int[] FontFamily = { 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968814, 2130968822, 2130968823 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
  }
}
