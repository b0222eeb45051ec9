/*
 * Mirrors the generated R resource ids under one nested holder class per resource type: anim,
 * color, dimen, drawable, layout, string, style, styleable and id. Other code can then write, for
 * example, ResourceIds.ViewIds.back instead of R.id.back. Every field copies the R field with the
 * same name from the matching R type, and adds nothing to it. Because R is named without a package
 * or import, it must be the R class of this same package. There are no methods and no mutable
 * fields; the only shared state is the styleable int[] arrays, which are the same objects R holds.
 */
package comic.reader.resources;

/**
 * Contains only static nested holder classes. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no state and every member is reached statically.
 */
public final class ResourceIds {

	/**
	 * Each nested class is initialized on its own, the first time one of its non-inlined fields is
	 * read, so using ViewIds does not load the color or drawable holders. Ids of this kind are
	 * what AnimationUtils.loadAnimation(context, id) accepts.
	 */
	public static final class AnimIds {
		/**
		 * Whether this copy is a compile-time constant depends on R. If R.anim.menu_slide_in is
		 * itself a final constant, javac inlines the number into every class that reads
		 * menu_slide_in, and those classes must be recompiled when the resource table changes. If
		 * R's field is not final, the value is read from R when AnimIds is initialized. The same
		 * holds for every int field in this file.
		 */
		public final static int menu_slide_in = R.anim.menu_slide_in;
		public final static int menu_slide_out = R.anim.menu_slide_out;
	}

	/**
	 * A color id can be resolved with Resources.getColor or, for a color-state-list resource, with
	 * getColorStateList. The int alone does not show which kind of resource it names, so the
	 * caller must know what the resource defines.
	 */
	public static final class ColorIds {
		/**
		 * The right-hand side must spell the generated R.color field exactly as it is. Renaming
		 * the color resource therefore means editing this line too, or compilation fails.
		 */
		public final static int color_bai = R.color.color_bai;
		public final static int color_hei = R.color.color_hei;
		public final static int color_light_gray = R.color.color_light_gray;
		public final static int comic_divider_bg_color = R.color.comic_divider_bg_color;
        /**
         * Any id in this holder is valid only for the color resource type. Passing it to a
         * drawable or string lookup either throws Resources.NotFoundException or loads an
         * unrelated resource.
         */
        public final static int sc_transparent = R.color.sc_transparent;

        public final static int vip_comic_border_text_selector=R.color.vip_comic_border_text_selector;
        public final static int reder_bar_btn=R.color.reder_bar_btn;
        public final static int vip_comic_reader_too_bar_bg=R.color.vip_comic_reader_too_bar_bg;
        public final static int vip_comic_text_selector=R.color.vip_comic_text_selector;
        public final static int text_color_c103=R.color.text_color_c103;

        public final static int skin_bar_text=R.color.skin_bar_text;
        public final static int skin_notification=R.color.skin_notification;
        public final static int text_color_c301=R.color.text_color_c301;
        /**
         * The 0_5alpha id is a separate resource entry, not a value derived from text_color_c301
         * in code. Changing one color resource leaves the other unchanged.
         */
        public final static int text_color_c301_0_5alpha=R.color.text_color_c301_0_5alpha;
        public final static int text_color_c801=R.color.text_color_c801;


        /**
         * These three ids are independent R.color entries. Nothing in this class ties one to
         * another, so each can be changed alone.
         */
        public final static int reading_loading_color_bg = R.color.reading_loading_color_bg;
        public final static int reading_loading_color_text_main = R.color.reading_loading_color_text_main;
        public final static int reading_loading_color_text_sub = R.color.reading_loading_color_text_sub;

        /**
         * Each button color is its own resource id. Any pairing of a background with a typeface
         * color happens where these ids are used, not here.
         */
        public final static int skin_color_button_black_typeface=R.color.skin_color_button_black_typeface;
        public final static int skin_color_button_blue=R.color.skin_color_button_blue;
        public final static int skin_color_button_white=R.color.skin_color_button_white;
        public final static int skin_color_button_yellow_typeface=R.color.skin_color_button_yellow_typeface;

    }

	/**
	 * Dimension ids can be read with Resources.getDimension, which returns a float, or with
	 * getDimensionPixelSize or getDimensionPixelOffset, which return whole pixels. These calls
	 * apply the display density: a resource declared as 48dp reads back as 96 pixels on a screen
	 * with density 2.0.
	 */
	public static final class DimenIds {
		/**
		 * Many offsets come in land_ and portrait_ pairs. This class holds both ids and makes no
		 * orientation check, so the caller has to pick the field that matches the current
		 * configuration.
		 */
		public final static int land_top_light_btn_offset = R.dimen.land_top_light_btn_offset;
		public final static int portrait_top_light_btn_height = R.dimen.portrait_top_light_btn_height;
		public final static int land_top_bar_offset = R.dimen.land_top_bar_offset;
		public final static int portrait_top_bar_offset = R.dimen.portrait_top_bar_offset;
		public final static int top_status_bar_height = R.dimen.top_status_bar_height;
		public final static int loading_text_offset = R.dimen.loading_text_offset;
		public final static int loading_back_top_offset = R.dimen.loading_back_top_offset;
		public final static int land_bottom_bar_offset = R.dimen.land_bottom_bar_offset;
		public final static int portrait_bottom_bar_offset = R.dimen.portrait_bottom_bar_offset;
		public final static int land_bottom_pop_offset = R.dimen.land_bottom_pop_offset;
		public final static int portrait_bottom_pop_offset = R.dimen.portrait_bottom_pop_offset;
		public final static int land_bottom_progress_view_height = R.dimen.land_bottom_progress_view_height;
		public final static int portrait_bottom_progress_view_height = R.dimen.portrait_bottom_progress_view_height;

		/**
		 * A single id serves both width and height here. Any code that sizes a view square from it
		 * reads the same dimension twice.
		 */
		public final static int bottom_pop_width_height = R.dimen.bottom_pop_width_height;

		/**
		 * Text sizes read through getDimension come back in pixels. Passing such a value to
		 * TextView.setTextSize(float) would treat it as sp, so the unit-taking overload
		 * setTextSize(TypedValue.COMPLEX_UNIT_PX, size) keeps the pixel meaning.
		 */
		public final static int main_text_size = R.dimen.main_text_size;
		public final static int buy_text_size = R.dimen.buy_text_size;

        public final static int title_bar_height_with_shadow = R.dimen.title_bar_height_with_shadow;

        /**
         * The ids from here to the end of DimenIds follow the same land and portrait naming as
         * those above. They are still distinct entries, each resolved on its own.
         */
        public final static int change_section_btn_padding = R.dimen.change_section_btn_padding;
        public final static int land_bottom_bar_offset_margin_layout = R.dimen.land_bottom_bar_offset_margin_layout;
        public final static int land_bottom_pop_margin_bottom = R.dimen.land_bottom_pop_margin_bottom;
        public final static int page_change_layout_height = R.dimen.page_change_layout_height;
        public final static int page_change_layout_height_margin = R.dimen.page_change_layout_height_margin;
        public final static int portrait_bottom_bar_height = R.dimen.portrait_bottom_bar_height;
        public final static int portrait_bottom_bar_offset_margin_layout = R.dimen.portrait_bottom_bar_offset_margin_layout;
        /**
         * This id and the next share most of their words but are different R.dimen entries.
         * Swapping one for the other compiles without error but reads a different dimension.
         */
        public final static int portrait_bottom_bar_offset_without_shadow = R.dimen.portrait_bottom_bar_offset_without_shadow;
        public final static int portrait_bottom_bar_without_shadow_offset = R.dimen.portrait_bottom_bar_without_shadow_offset;
        public final static int protrait_bottom_pop_margin_bottom = R.dimen.protrait_bottom_pop_margin_bottom;
        /**
         * Three separate ids with no arithmetic link in code. text_size_class_3 is not computed
         * from text_size_class_2; each size comes only from its own resource.
         */
        public final static int text_size_class_2 = R.dimen.text_size_class_2;
        public final static int text_size_class_3 = R.dimen.text_size_class_3;
        public final static int text_size_class_4 = R.dimen.text_size_class_4;
    }

	/**
	 * Every drawable id here is a plain int, whatever the resource is: a bitmap, a selector, a
	 * shape or an animation list. The kind only shows when the drawable is inflated through
	 * Resources or ContextCompat.
	 */
	public static final class DrawableIds {

		/**
		 * The name download also appears in ViewIds. That one is an R.id value and this one an
		 * R.drawable value, so the enclosing holder class is what tells them apart at the call
		 * site.
		 */
		public final static int download = R.drawable.download;
        public final static int common_toast_bg_shape = R.drawable.common_toast_bg_shape;
        public final static int bubble_ctrl_icon = R.drawable.bubble_ctrl_icon;

        public final static int comic_readpage_loading_error=R.drawable.comic_readpage_loading_error;
        /**
         * These four ids are independent. Any pairing of up with down, or of day with night, is
         * done by the code that reads them.
         */
        public final static int comic_btn_day_up=R.drawable.comic_btn_day_up;
        public final static int comic_btn_day_down=R.drawable.comic_btn_day_down;
        public final static int comic_btn_night_up=R.drawable.comic_btn_night_up;
        public final static int comic_btn_night_down=R.drawable.comic_btn_night_down;

        public final static int vip_comic_gradient_up_menu=R.drawable.vip_comic_gradient_up_menu;
        public final static int player_morebt_hover=R.drawable.player_morebt_hover;
        public final static int player_morebt_normal=R.drawable.player_morebt_normal;
        public final static int top_back_left_selector=R.drawable.top_back_left_selector;
        public final static int skin_tips_dot = R.drawable.skin_tips_dot;
        public final static int skin_header_bar_shadow = R.drawable.skin_header_bar_shadow;
        /**
         * Pressed, unpressed and disabled states are separate drawables here. A view shows the
         * right one only if it is set in code or through a selector resource, not through anything
         * this class does.
         */
        public final static int skin_common_btn_small_blue_pressed = R.drawable.skin_common_btn_small_blue_pressed;
        public final static int skin_common_btn_small_blue_unpressed = R.drawable.skin_common_btn_small_blue_unpressed;
        public final static int skin_common_btn_small_disabled = R.drawable.skin_common_btn_small_disabled;
        public final static int skin_common_btn_small_white_pressed = R.drawable.skin_common_btn_small_white_pressed;
        public final static int skin_common_btn_small_white_unpressed = R.drawable.skin_common_btn_small_white_unpressed;
        public final static int skin_header_btn_disable = R.drawable.skin_header_btn_disable;
        public final static int skin_header_btn_press = R.drawable.skin_header_btn_press;
        public final static int skin_header_btn_back_normal = R.drawable.skin_header_btn_back_normal;
        public final static int skin_header_btn_back_press = R.drawable.skin_header_btn_back_press;

        public final static int top_shadow=R.drawable.top_shadow;
        public final static int white_bg_button_common_drawable=R.drawable.white_bg_button_common_drawable;
        public final static int ic_back_bg_player_s=R.drawable.ic_back_bg_player_s;
        /**
         * Each read-mode image has a separate _disable or _selected id. Switching between the
         * variants means swapping ids at run time; the class holds no state to track which one is
         * active.
         */
        public final static int read_mode_port_vertical=R.drawable.read_mode_port_vertical;
        public final static int read_mode_port_vertical_disable=R.drawable.read_mode_port_vertical_disable;
        public final static int read_mode_port_land=R.drawable.read_mode_port_land;
        public final static int read_mode_port_land_disable=R.drawable.read_mode_port_land_disable;
        public final static int comic_reader_page_more_item_bg_selector=R.drawable.comic_reader_page_more_item_bg_selector;
        public final static int read_mode_land_vertical=R.drawable.read_mode_land_vertical;
        public final static int read_mode_land_vertical_selected=R.drawable.read_mode_land_vertical_selected;
        public final static int ic_back_bg_player=R.drawable.ic_back_bg_player;

        public final static int vip_comic_gradient_down_land=R.drawable.vip_comic_gradient_down_land;
        public final static int vip_comic_land_mode_selector=R.drawable.vip_comic_land_mode_selector;
        public final static int vip_comic_pager_mode_selector=R.drawable.vip_comic_pager_mode_selector;
        public final static int vip_comic_scroll_mode_selector=R.drawable.vip_comic_scroll_mode_selector;
        public final static int skin_tips_dot_small = R.drawable.skin_tips_dot_small;
        public final static int skin_tips_newmessage = R.drawable.skin_tips_newmessage;
        public final static int bubble_switch_icon = R.drawable.bubble_switch_icon;
        public final static int bubble_delete_icon = R.drawable.bubble_delete_icon;

        public final static int vip_comic_title_bar_white_bg=R.drawable.vip_comic_title_bar_white_bg;

        public final static int white_bg_button_drawable=R.drawable.white_bg_button_drawable;
        public final static int white_bg_button_press_drawable=R.drawable.white_bg_button_press_drawable;
        public final static int white_bg_button_unenable_drawable=R.drawable.white_bg_button_unenable_drawable;
        public final static int yellow_bg_button_common_drawable=R.drawable.yellow_bg_button_common_drawable;
        public final static int yellow_bg_button_drawable=R.drawable.yellow_bg_button_drawable;

        public final static int title_arrow_bg=R.drawable.title_arrow_bg;
        public final static int common_loading6_0=R.drawable.common_loading6_0;
        public final static int comic_go_coupon_icon=R.drawable.comic_go_coupon_icon;
        public final static int vip_comic_screenshot_select = R.drawable.vip_comic_screenshot_select;

        /**
         * The loading drawables are listed as individual ids. If frames are shown in sequence,
         * that ordering is defined elsewhere, because field order in this class carries no meaning
         * at run time.
         */
        public final static int vip_comic_loading_drawable=R.drawable.vip_comic_loading_drawable;
        public final static int vip_comic_loading_gif_kanbanlang_1=R.drawable.vip_comic_loading_gif_kanbanlang_1;
        public final static int vip_comic_loading_gif_kanbanlang_2=R.drawable.vip_comic_loading_gif_kanbanlang_2;
        public final static int vip_comic_control_back=R.drawable.vip_comic_control_back;
        public final static int vip_comic_control_more=R.drawable.vip_comic_control_more;
        public final static int vip_comic_msg_white_bg=R.drawable.vip_comic_msg_white_bg;
        public final static int vip_comic_msg_white_bg_normal=R.drawable.vip_comic_msg_white_bg_normal;
        public final static int vip_comic_msg_white_bg_pressed=R.drawable.vip_comic_msg_white_bg_pressed;

        /**
         * Normal, pressed and selector ids for the same button. Using the selector id alone lets
         * the framework switch states, while the other two give fixed images.
         */
        public final static int vip_comic_next_chapter_normal=R.drawable.vip_comic_next_chapter_normal;
        public final static int vip_comic_next_chapter_pressed=R.drawable.vip_comic_next_chapter_pressed;
        public final static int vip_comic_next_chapter_selector=R.drawable.vip_comic_next_chapter_selector;

        public final static int yellow_bg_button_press_drawable=R.drawable.yellow_bg_button_press_drawable;

        public final static int yellow_bg_button_unenable_drawable=R.drawable.yellow_bg_button_unenable_drawable;

        public final static int title_left_arrow_normal=R.drawable.title_left_arrow_normal;
        public final static int title_left_arrow_press=R.drawable.title_left_arrow_press;

        /**
         * These ids are different entries from the skin_common_btn_small_ ones above, even though
         * the names overlap.
         */
        public final static int common_btn_small_blue = R.drawable.common_btn_small_blue;
        public final static int common_btn_small_white = R.drawable.common_btn_small_white;


        public final static int comic_bottom_pop_icon = R.drawable.comic_bottom_pop_icon;

        /**
         * A second id alongside common_loading6_0 further up. The two are separate R.drawable
         * entries, not two names for one resource.
         */
        public final static int common_loading6 = R.drawable.common_loading6;
        public final static int bottom_shadow = R.drawable.bottom_shadow;
        public final static int top_button_right_selector = R.drawable.top_button_right_selector;
    }

	/**
	 * Layout ids are what LayoutInflater.inflate and Activity.setContentView accept. A ViewIds
	 * constant only finds a view when the inflated layout declares that id; findViewById returns
	 * null otherwise. Pairing a view id with the wrong layout therefore fails at run time, not at
	 * compile time.
	 */
	public static final class LayoutIds {
		public final static int custom_commen_title = R.layout.custom_commen_title;
        public final static int custom_commen_title_rightview = R.layout.custom_commen_title_rightview;
        public final static int comic_bottom_coupon_view = R.layout.comic_bottom_coupon_view;

        public final static int bubble_item_layout = R.layout.bubble_item_layout;

        public final static int qr_comic_loading_view = R.layout.qr_comic_loading_view;

		/**
		 * Bottom bars, menus and activity layouts come in portrait and land pairs. Which one is
		 * inflated depends on the caller, because this class does not check the orientation.
		 */
		public final static int qr_comic_bottom_bar = R.layout.qr_comic_bottom_bar;
		public final static int qr_comic_bottom_bar_land = R.layout.qr_comic_bottom_bar_land;
		public final static int qr_comic_port_reader_menu = R.layout.qr_comic_port_reader_menu;
		public final static int qr_comic_land_reader_menu = R.layout.qr_comic_land_reader_menu;
		public final static int qr_comic_reader_popmenu = R.layout.qr_comic_reader_popmenu;
		public final static int qr_comic_portrait_reading_activity = R.layout.qr_comic_portrait_reading_activity;
		public final static int qr_comic_land_reading_activity = R.layout.qr_comic_land_reading_activity;
		public final static int qr_comic_fragment = R.layout.qr_comic_fragment;
		/**
		 * A per-item layout id. An adapter would inflate it once per item view, so any change to
		 * the layout affects every item.
		 */
		public final static int qr_comic_reader_item = R.layout.qr_comic_reader_item;

		/**
		 * The cover layout has a portrait and a land variant. Note that ViewIds holds
		 * reader_cover_port, an R.id value, which is a different kind of id from these R.layout
		 * values.
		 */
		public final static int qr_comic_reader_cover_port = R.layout.qr_comic_reader_cover_port;
		public final static int qr_comic_reader_cover_land = R.layout.qr_comic_reader_cover_land;

        /**
         * Three recommend layouts: one land and two portrait. The portrait_page variant is a
         * separate layout, not a style of the portrait one.
         */
        public final static int reader_recommend_layout_land=R.layout.reader_recommend_layout_land;
        public final static int reader_recommend_layout_portrait=R.layout.reader_recommend_layout_portrait;
        public final static int reader_recommend_layout_portrait_page=R.layout.reader_recommend_layout_portrait_page;

	}


	/**
	 * String ids can be read with Context.getString or getText. The formatting overload
	 * getString(id, args) applies String.format with the current locale, so its arguments must
	 * match the placeholders in the resource text, which this int cannot check.
	 */
	public final static class StringIds {
		public final static int mobile_net = R.string.mobile_net;
		/**
		 * reader_share, reader_report, reader_detail, reader_settings and reader_secret also exist
		 * in ViewIds as R.id values. Passing the ViewIds one to getString throws
		 * Resources.NotFoundException, and passing this one to findViewById returns null.
		 */
		public final static int reader_share = R.string.reader_share;
		public final static int reader_comment = R.string.reader_comment;
		public final static int reader_report = R.string.reader_report;
		public final static int reader_detail = R.string.reader_detail;
		public final static int reader_progress = R.string.reader_progress;
		public final static int reader_section_selector = R.string.reader_section_selector;
		public final static int reader_settings = R.string.reader_settings;
		public final static int reader_secret = R.string.reader_secret;
		public final static int reader_brightness_mode_day = R.string.reader_brightness_mode_day;
		public final static int reader_port_pager = R.string.reader_port_pager;
		public final static int reader_port_scroll = R.string.reader_port_scroll;
		public final static int reader_land_scroll = R.string.reader_land_scroll;
		public final static int vip_light_fit_system = R.string.vip_light_fit_system;
		public final static int volume_switch_page = R.string.volume_switch_page;
		public final static int reader_has_fav = R.string.reader_has_fav;
		/**
		 * Declared as static final instead of final static. Java treats both orders the same, so
		 * this field behaves like its neighbours.
		 */
		public static final int read_mode_pager = R.string.read_mode_pager;
		public final static int the_begin_msg = R.string.the_begin_msg;
		public final static int the_end_msg = R.string.the_end_msg;

        /**
         * The ids from here down are still only resource identifiers. The text they name is read
         * through Resources at run time and can differ by locale.
         */
        public final static int auto_buy_next_section = R.string.auto_buy_next_section;
		public final static int current_pic_txt = R.string.current_pic_txt;
        public final static int comic_paying_txt = R.string.comic_paying_txt;
        public final static int comic_paying_cancel_txt = R.string.comic_paying_cancel_txt;
        public final static int comic_paying_fail_txt = R.string.comic_paying_fail_txt;
        public final static int comic_finished=R.string.comic_finished;
        public final static int pre_section_txt=R.string.pre_section_txt;
        public final static int next_section_text=R.string.next_section_text;
        public final static int comic_reader_loading_msg=R.string.comic_reader_loading_msg;
        public final static int comic_error=R.string.comic_error;
        public final static int button_back=R.string.button_back;

        public final static int comic_reader_loading_reload=R.string.comic_reader_loading_reload;

        /**
         * Like every field here, this is the identifier of a string resource, not the text itself.
         * Its content is reached only through a Resources lookup.
         */
        public final static int key_id=R.string.key_id;

        public final static int collection_tip=R.string.collection_tip;
        public final static int reader_add_to_fav_tips=R.string.reader_add_to_fav_tips;
        public final static int reader_add_fav=R.string.reader_add_fav;
        public final static int reader_net_work_error_toast=R.string.reader_net_work_error_toast;

        //写评论
        public final static int recommend_page_to_comment=R.string.recommend_page_to_comment;
        public final static int not_allow_share=R.string.not_allow_share;
        public final static int pay_fail_by_permission=R.string.pay_fail_by_permission;

        /**
         * Each request and error message has its own id. Code that picks among them, for example
         * per section, must choose the field itself, because there is no lookup by index.
         */
        public final static int buy_section_error_area=R.string.buy_section_error_area;
        public final static int req_pre_section=R.string.req_pre_section;
        public final static int req_cur_section=R.string.req_cur_section;
        public final static int req_next_section=R.string.req_next_section;
        public final static int waite_continue=R.string.waite_continue;

        public final static int recommend_comic_tip=R.string.recommend_comic_tip;

    }

	/**
	 * Style ids are passed where Android expects a theme or style resource. Examples are the
	 * Dialog(Context, int) constructor, a ContextThemeWrapper, or TextView.setTextAppearance. The
	 * int carries no attributes of its own.
	 */
	public final static class StyleIds {
        /**
         * Style ids are case-sensitive copies of R.style names, which is why this holder mixes
         * camel case and lower case. The names must stay identical to the style resources for R to
         * have matching fields.
         */
        public final static int comicTransparentDialog = R.style.comicTransparentDialog;
		public final static int ChangeSectionBtn = R.style.ChangeSectionBtn;
		public final static int LoadingDialogStyle = R.style.LoadingDialogStyle;
		public final static int SeekBarStyle = R.style.SeekBarStyle;
		public final static int ReadPageStyle = R.style.ReadPageStyle;
		public final static int ReaderBackBtn = R.style.ReaderBackBtn;

        public final static int TitleText=R.style.TitleText;
        public final static int TitleBtn=R.style.TitleBtn;

        public final static int YellowBg = R.style.YellowBg;
        public final static int WhileBgAndBlackTypeFace = R.style.WhileBgAndBlackTypeFace;
        public final static int DialogYellowBg=R.style.DialogYellowBg;
        public final static int YellowTypeFace = R.style.YellowTypeFace;

        public final static int SmallButtonBlue=R.style.SmallButtonBlue;
        public final static int SmallButtonWhite=R.style.SmallButtonWhite;
        public final static int comicComplainEditDialog=R.style.comicComplainEditDialog;
    }

	/**
	 * Holds two kinds of member. The int[] fields at the end are attribute sets for
	 * Context.obtainStyledAttributes(attrs, array). Each int field named Array_attr is an index
	 * into the TypedArray that call returns. For example, obtainStyledAttributes(attrs,
	 * ScrollLoadingView) followed by getColor(ScrollLoadingView_mainTextColor, fallback) reads
	 * mainTextColor. An index used with a different array reads whatever attribute sits at that
	 * position.
	 */
	public final static class StyleableIds {
        /**
         * The index fields are declared before the arrays they index. Order does not matter here,
         * because each value is copied from R and never from the array fields below.
         */
        public final static int BlurringView_blurRadius = R.styleable.BlurringView_blurRadius;
        public final static int BlurringView_downsampleFactor = R.styleable.BlurringView_downsampleFactor;
        public final static int BlurringView_overlayColor = R.styleable.BlurringView_overlayColor;
        /**
         * An android_ infix marks an index for a framework attribute named in the styleable, such
         * as android:divider. The other indices refer to attributes the app declares itself.
         */
        public final static int HorizontalListView_android_divider = R.styleable.HorizontalListView_android_divider;
        public final static int HorizontalListView_android_fadingEdgeLength = R.styleable.HorizontalListView_android_fadingEdgeLength;
        public final static int HorizontalListView_android_requiresFadingEdge = R.styleable.HorizontalListView_android_requiresFadingEdge;
        public final static int HorizontalListView_dividerWidth = R.styleable.HorizontalListView_dividerWidth;
        /**
         * This index is valid only against QRComicReaderBottomBar. Using it with any other array
         * from this holder reads the wrong slot.
         */
        public final static int QRComicReaderBottomBar_readerMode = R.styleable.QRComicReaderBottomBar_readerMode;
        public final static int ScrollLoadingView_mainText = R.styleable.ScrollLoadingView_mainText;
        public final static int ScrollLoadingView_mainTextColor = R.styleable.ScrollLoadingView_mainTextColor;
        public final static int ScrollLoadingView_mainTextSize = R.styleable.ScrollLoadingView_mainTextSize;
        public final static int ScrollLoadingView_subText = R.styleable.ScrollLoadingView_subText;
        public final static int ScrollLoadingView_subTextColor = R.styleable.ScrollLoadingView_subTextColor;
        public final static int ScrollLoadingView_subTextSize = R.styleable.ScrollLoadingView_subTextSize;
        public final static int ScrollLoadingView_textMargin = R.styleable.ScrollLoadingView_textMargin;
        public final static int XTabBarView_textActiveColor = R.styleable.XTabBarView_textActiveColor;
        public final static int XTabBarView_textTabColor = R.styleable.XTabBarView_textTabColor;
        public final static int XTabBarView_textTabSize = R.styleable.XTabBarView_textTabSize;
        public final static int XTabBarView_underlineColor = R.styleable.XTabBarView_underlineColor;
        public final static int XTabBarView_underlineHeight = R.styleable.XTabBarView_underlineHeight;
        public final static int XTabBarView_waveColor = R.styleable.XTabBarView_waveColor;
        /**
         * These arrays are the same objects as the ones in R. final fixes only the reference, so a
         * write to any element would also be seen through R.styleable and by every later
         * obtainStyledAttributes call that uses the array.
         */
        public final static int[] BlurringView = R.styleable.BlurringView;
        public final static int[] HorizontalListView = R.styleable.HorizontalListView;
        public final static int[] QRComicReaderBottomBar = R.styleable.QRComicReaderBottomBar;
        public final static int[] ScrollLoadingView = R.styleable.ScrollLoadingView;
        public final static int[] XTabBarView = R.styleable.XTabBarView;
    }

	/**
	 * View ids can be looked up with findViewById. It searches only the hierarchy it is called on,
	 * returns the first view with that id, and returns null when none matches. Two layouts may
	 * reuse one id, so the same constant can find different views depending on which layout is
	 * inflated.
	 */
	public static final class ViewIds {

        /**
         * The title-bar ids start here. They resolve only inside a hierarchy built from a layout
         * that declares them, such as one of the custom_commen_title layouts, if those layouts do.
         */
        public final static int rlTitleBtnRightLayout = R.id.rlTitleBtnRightLayout;
        public final static int ivTitleBtnRightImage = R.id.ivTitleBtnRightImage;
        public final static int ivTitleBtnRightCenterImage = R.id.ivTitleBtnRightCenterImage;
        public final static int qb_troop_title_ani = R.id.qb_troop_title_ani;
        public final static int ivTitleBtnRightHintImg = R.id.ivTitleBtnRightHintImg;
        public final static int ivTitleBtnRightImageForRed = R.id.ivTitleBtnRightImageForRed;
        public final static int ivTitleBtnRightText = R.id.ivTitleBtnRightText;

        public final static int qb_troop_arrow_imageView = R.id.qb_troop_arrow_imageView;
        public final static int qb_troop_flagView = R.id.qb_troop_flagView;
        public final static int comment_count = R.id.comment_count;
        public final static int qb_troop_upload_num = R.id.qb_troop_upload_num;
        public final static int ll_right = R.id.ll_right;
        public final static int rl_title_right_bar = R.id.rl_title_right_bar;
        public final static int ivTitleLoadingProgress = R.id.ivTitleLoadingProgress;
        public final static int ivTitleBtnLeft = R.id.ivTitleBtnLeft;
        public final static int ivTitleBtnLeftButton = R.id.ivTitleBtnLeftButton;
        public final static int msg_red_dot = R.id.msg_red_dot;
        public final static int ivTitleName = R.id.ivTitleName;
        public final static int ivSubtitleName = R.id.ivSubtitleName;
        public final static int rlCommenTitle = R.id.rlCommenTitle;
        /**
         * The recommend and collection ids are separate R.id entries for the left, middle and
         * right slots. Each lookup must use the exact slot constant, because no index maps to
         * them.
         */
        public final static int comic_img = R.id.comic_img;
        public final static int recommend_info = R.id.recommend_info;
        public final static int finish_info = R.id.finish_info;
        public final static int recommend_comic = R.id.recommend_comic;
        public final static int collection_info = R.id.collection_info;
        public final static int recommend_comic_middle = R.id.recommend_comic_middle;
        public final static int recommend_comic_right = R.id.recommend_comic_right;

        public final static int infotext = R.id.infotext;
        public final static int downwords = R.id.downwords;

        public final static int recommend_comic_middle_image = R.id.recommend_comic_middle_image;
        public final static int recommend_comic_middle_title = R.id.recommend_comic_middle_title;
        public final static int recommend_comic_left_image = R.id.recommend_comic_left_image;
        public final static int recommend_comic_left_title = R.id.recommend_comic_left_title;
        public final static int collection_button = R.id.collection_button;

        public final static int recommend_comic_right_image = R.id.recommend_comic_right_image;
        public final static int recommend_comic_right_title = R.id.recommend_comic_right_title;

        public final static int upwords = R.id.upwords;

        public final static int loading_layout = R.id.loading_layout;

        public final static int bubble_item_image = R.id.bubble_item_image;
        public final static int bubble_item_root = R.id.bubble_item_root;
        public final static int menu_layout = R.id.menu_layout;
        public final static int go_img = R.id.go_img;
        public final static int more = R.id.more;
        public final static int red_dot = R.id.red_dot;

        public final static int current_image = R.id.current_image;
        public final static int line = R.id.line;
        public final static int popup_box_view = R.id.popup_box_view;
        public final static int reader_detail = R.id.reader_detail;

        public final static int pop_img = R.id.pop_img;

        /**
         * back and download appear here as R.id values. Their namesakes in other holders, such as
         * DrawableIds.download, are resources of a different type.
         */
        public final static int back = R.id.back;
        public final static int download = R.id.download;

        public final static int status_bar_top = R.id.status_bar_top;
        public final static int top_bar = R.id.top_bar;
        public final static int status_bar = R.id.status_bar;
        public final static int reader_report = R.id.reader_report;
        public final static int reader_settings = R.id.reader_settings;

        public final static int bottom_bar = R.id.bottom_bar;
        public final static int pre_chapter = R.id.pre_chapter;
        public final static int section_selector = R.id.section_selector;
        public final static int next_chapter = R.id.next_chapter;
        public final static int comic_coupon_toast = R.id.comic_coupon_toast;


		/**
		 * A generic id like root can appear in several layouts. findViewById(root) therefore
		 * returns whichever match is first in the hierarchy it is called on.
		 */
		public final static int root = R.id.root;

		public final static int view_reader_pager = R.id.view_reader_pager;

		/**
		 * The loading ids here, plus loading_layout and loading_view elsewhere in this class, are
		 * all distinct R.id values. A lookup with one never finds a view that carries another.
		 */
		public final static int loading_back = R.id.loading_back;
		public final static int loading_gif = R.id.loading_gif;
		public final static int loading_msg = R.id.loading_msg;
		public final static int loading_reload = R.id.loading_reload;
		public final static int loading_container = R.id.loading_container;

		public final static int reader_cover_port = R.id.reader_cover_port;

		public final static int progress_bar_container = R.id.progress_bar_container;
		public final static int reading_progress_bar = R.id.reading_progress_bar;
		public final static int img_view = R.id.img_view;
		public final static int drag_progress = R.id.drag_progress;

        public final static int reader_comic_comment = R.id.reader_comic_comment;

        /**
         * Each id in this group is looked up on its own. Hiding a container view does not change
         * what findViewById returns for its children.
         */
        public final static int secret_container=R.id.secret_container;
        public final static int secret_line=R.id.secret_line;
        public final static int reader_secret=R.id.reader_secret;
        public final static int reader_secret_state=R.id.reader_secret_state;
        public final static int reader_setting_dialog_switch_mode_group=R.id.reader_setting_dialog_switch_mode_group;
        public final static int iv_menu_mask=R.id.iv_menu_mask;
        public final static int day_icon=R.id.day_icon;
        public final static int night_icon=R.id.night_icon;



        public final static int reader_mode_line=R.id.reader_mode_line;
        public final static int scroll_reader_page=R.id.scroll_reader_page;
        public final static int reader_mode=R.id.reader_mode;
        /**
         * Code that switches on these mode ids needs constant case labels. A switch statement on
         * them compiles only if R's fields are final constants; otherwise it must use if-else
         * comparisons.
         */
        public final static int reader_mode_port_scroll=R.id.reader_mode_port_scroll;
        public final static int reader_mode_port_pager=R.id.reader_mode_port_pager;
        public final static int reader_mode_land_scroll=R.id.reader_mode_land_scroll;
        public final static int reader_setting_dialog_volume_switch_mode_enable=R.id.reader_setting_dialog_volume_switch_mode_enable;
        public final static int reader_setting_dialog_volume_switch_mode_disable=R.id.reader_setting_dialog_volume_switch_mode_disable;
        public final static int reader_pay_mode_line=R.id.reader_pay_mode_line;
        public final static int pay_mode=R.id.pay_mode;
        public final static int reader_setting_dialog_auto_buy_next_chapter=R.id.reader_setting_dialog_auto_buy_next_chapter;
        public final static int  reader_setting_dialog_auto_buy_next_chapter_enable=R.id.reader_setting_dialog_auto_buy_next_chapter_enable;
        public final static int  reader_setting_dialog_auto_buy_next_chapter_disable=R.id.reader_setting_dialog_auto_buy_next_chapter_disable;
        public final static int night_mode=R.id.night_mode;
        public final static int night_mode_btn=R.id.night_mode_btn;

        public final static int recommend_container=R.id.recommend_container;

        public final static int shadowtop=R.id.shadowtop;
        public final static int mode_select_layout=R.id.mode_select_layout;
        public final static int brightness_bar=R.id.brightness_bar;
        public final static int light_checkbox=R.id.light_checkbox;
        public final static int light_fit_system=R.id.light_fit_system;
        public final static int brightness_mode_text=R.id.brightness_mode_text;
        public final static int brightness_mode_img=R.id.brightness_mode_img;

        /**
         * Like every other view id here, this works only when a layout that declares it has been
         * inflated into the hierarchy being searched.
         */
        public final static int page_change_layout=R.id.page_change_layout;

        public final static int cover=R.id.cover;

        public final static int loading_view = R.id.loading_view;

        /**
         * reader_share is also a StringIds field. This one is the R.id value, meant for
         * findViewById, not for getString.
         */
        public final static int reader_share = R.id.reader_share;
        public final static int reader_switch_mode_line = R.id.reader_switch_mode_line;
        public final static int recommend = R.id.recommend;
        public final static int recommend_comic_left = R.id.recommend_comic_left;
        public final static int recommend_layout = R.id.recommend_layout;
        public final static int switch_mode = R.id.switch_mode;
        /**
         * The last view id. New ids can go anywhere in this holder, because the order of fields
         * has no effect on their values.
         */
        public final static int title_layout = R.id.title_layout;
    }
}
