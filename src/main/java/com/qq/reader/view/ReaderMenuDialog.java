/*
 * Shows a bottom reader menu as a grid of items, plus an optional floating ad image. MenuAdapter
 * keeps six parallel lists per item (title, day icon, night icon, id, new flag, count). The add
 * and update methods fill these lists, and refreshMenu rebinds the grid. Tapping an item's title
 * passes its id to the ItemSelectListener and then cancels the dialog. Night styling comes from
 * the global AppConfig flag, both at construction and on each bind. The highlight area is fetched
 * lazily from a HighLightProvider and cached.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.cservice.adv.AdInfoFetcher;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReaderMenuDialog extends BaseDialog implements ReaderDialogHost {
	private Context context;
	private GridView gridView;
	private MenuAdapter menuAdapter;
	private ItemSelectListener itemSelectListener;
	private HighLightArea highLightArea;
	private HighLightProvider highLightProvider;

	private ImageView floatAdvView;
	private LinearLayout containerLayout;


	/**
	 * numColumns is applied to the inflated grid before initDialog. The grid is looked up again
	 * through the dialog afterwards, so initDialog must run first.
	 */
	public ReaderMenuDialog(Activity ctx, int numColumns) {
		context = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.readermenu, null);


		floatAdvView = (ImageView) view.findViewById(R.id.iv_float_adv);
		((GridView) view.findViewById(R.id.gridview)).setNumColumns(numColumns);
		containerLayout = (LinearLayout) view.findViewById(R.id.ll_ext_container);

		initDialog(ctx, view, R.layout.readermenu, true, false, true);

		gridView = (GridView) dialog.findViewById(R.id.gridview);
		menuAdapter = new MenuAdapter(context);
		gridView.setAdapter(menuAdapter);
		// Must run after gridView is assigned, because setNightMode sets the grid's background.
		boolean nightMode = AppConfig.NightModeConfig.nightMode;
		setNightMode(nightMode);
	}

	/**
	 * 展示浮窗广告
	 *
	 * @param adInfo 浮窗广告bean
	 */
	public void showFloatAdv(final AdInfoFetcher.AdInfo adInfo) {
		// Returns silently when the layout has no ad view or the host activity is gone or
		// finishing.
		if (floatAdvView == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The same params map is sent with the impression stat here and with the click stat inside
		// the listener.
		final HashMap<String, String> params = new HashMap<>();
		params.put("aid", "103844");
		RDM.stat("event_Z645", params, getActivity());
		// Posting through runOnUiThread lets the ad be shown from a non-UI thread. On the UI
		// thread it runs at once.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				floatAdvView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(adInfo.imageUrl, floatAdvView);
				floatAdvView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// chapterId stays 0, and no click stat is sent, when the host is not a
							// ReaderPageActivity.
							int chapterId = 0;
							if (getActivity() != null && getActivity() instanceof ReaderPageActivity) {
								chapterId = ((ReaderPageActivity) getActivity()).getCurrentChapterId();
								RDM.stat("event_Z646", params, getActivity());
							}
							String url = adInfo.actionValue;
							// Only for this position id is the chapter appended. For example,
							// actionValue "x?a=1" with chapter 12 becomes "x?a=1&chapterId=12".
							// Any exception here, including a null positionId, is caught and
							// printed.
							if (adInfo.positionId.equals("103844")) {
								url = adInfo.actionValue + "&chapterId=" + chapterId;
							
							}

							URLCenter.excuteURL(getActivity(), url);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		});
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Items added here reuse the day icon as their night icon. In night mode, getView reads
	 * nightIcons at the same position as the other lists.
	 */
	public boolean addMenuItem(int id, String title, int icon_id) {
		if (menuAdapter != null) {
			return menuAdapter.addItem(id, title, context.getResources().getDrawable(icon_id), false, 0);
		}
		return false;
	}

	/**
	 * Uses a separate night drawable. A count above 0 replaces the item's title with the formatted
	 * count when bound.
	 */
	public boolean addMenuItemWithIcons(int id, String title, int icon_id, int nIcon_id, boolean isNew, int num) {
		if (menuAdapter != null) {
			return menuAdapter.addItemWithNightIcon(id, title, context.getResources().getDrawable(icon_id),
					context.getResources().getDrawable(nIcon_id), isNew, num);
		}
		return false;
	}

	/**
	 * Same as addMenuItemWithIcons with count fixed at 0, so the title is shown.
	 */
	public boolean addMenuItemWithNightIcon(int id, String title, int icon_id, int nIcon_id, boolean isNew) {
		if (menuAdapter != null) {
			return menuAdapter.addItemWithNightIcon(id, title, context.getResources().getDrawable(icon_id),
					context.getResources().getDrawable(nIcon_id), isNew, 0);
		}
		return false;
	}

	/**
	 * Changes only the first item with this id and leaves its night icon untouched. The count is
	 * reset to 0, so the title shows again. An unknown id does nothing.
	 */
	public void updateMenuItem(int id, String title, int icon_id, boolean isNew) {
		if (menuAdapter != null) {
			menuAdapter.updateItem(id, title, context.getResources().getDrawable(icon_id), isNew, 0);
		}
	}

	/**
	 * The add and update methods change the lists without notifying, so this call is needed before
	 * the grid reflects them.
	 */
	public void refreshMenu() {
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * One column per item, which lays all items out in a single row.
	 */
	public void updateColumns() {
		gridView.setNumColumns(menuAdapter.getCount());
	}

	public interface ItemSelectListener {
		boolean onItemSelected(int itemId);
	}

	public interface HighLightProvider {
		HighLightArea provideHighLightArea(int itemId);
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	/**
	 * All six lists are indexed by grid position and must stay the same length. Each add appends
	 * to every list, while updateItem rewrites four of them in place.
	 */
	private class MenuAdapter extends BaseAdapter {
		List<String> titles;
		List<Drawable> icons;
		List<Drawable> nightIcons;
		List<Integer> itemIds;
		List<Boolean> newFlags;
		List<Integer> counts;
		Context context;

		public MenuAdapter(Context ctx) {
			this.context = ctx;
			titles = new ArrayList<String>();
			icons = new ArrayList<Drawable>();
			itemIds = new ArrayList<Integer>();
			newFlags = new ArrayList<Boolean>();
			counts = new ArrayList<Integer>();
			nightIcons = new ArrayList<Drawable>();
		}

		public boolean addItem(int itemId, String title, Drawable icon, boolean showNew, int count) {
			// ArrayList.add returns true, so the && chain runs every add and returns true. The
			// night list gets the day icon here.
			return titles.add(title) && icons.add(icon) && itemIds.add(itemId) && newFlags.add(showNew) && counts.add(count)
					&& nightIcons.add(icon);
		}

		public boolean addItemWithNightIcon(int itemId, String title, Drawable icon, Drawable nIcon, boolean showNew, int count) {
			return titles.add(title) && icons.add(icon) && itemIds.add(itemId) && newFlags.add(showNew) && counts.add(count)
					&& nightIcons.add(nIcon);
		}

		/**
		 * Linear scan that stops at the first matching id, so later duplicates keep their old
		 * values.
		 */
		public void updateItem(int id, String title, Drawable icon, boolean showNew, int count) {
			for (int i = 0; i < itemIds.size(); i++) {
				if (getItemId(i) == id) {
					titles.set(i, title);
					icons.set(i, icon);
					newFlags.set(i, showNew);
					counts.set(i, count);
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int pos) {
			return getTitle(pos);
		}

		public String getTitle(int pos) {
			return titles.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return itemIds.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles rows: a holder is created once per inflated row and stored in the view's
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.menuitem, null);
				convertView.setTag(new MenuItemHolder(convertView));
			}
			MenuItemHolder holder = (MenuItemHolder) convertView.getTag();
			// Night mode is read on every bind, so after a mode change only refreshMenu updates
			// icons and text colours.
			boolean nightMode = AppConfig.NightModeConfig.nightMode;
			if (nightMode) {
				holder.setIcon(nightIcons.get(position));
				holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.skin_set_read_page_menu_item_nightmode_selector));
			} else {
				holder.setIcon(icons.get(position));
				holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.skin_set_read_page_menu_item_daymode_textcolor_selector));
			}

			boolean settingsTabDisable = false;
			if ("设置".equals(titles.get(position))) {
				boolean nightModeEnabled = AppConfig.NightModeConfig.readNightMode(getContext());
				if (!nightModeEnabled || !AppConfig.BizKeys.isSettingsEnabled(getContext())) {
					settingsTabDisable = true;
				}
			}

			if (newFlags.get(position) || settingsTabDisable) {
				holder.setNewVisible(false);
			} else {
				holder.setNewVisible(false);
			}

			// A count of 0 or less shows the title. For example, count 5 shows
			// NumberFormatUtils.formatCount(5) in place of the title.
			if (counts.get(position) <= 0) {
				holder.setTitle(titles.get(position));
			} else {
				holder.setTitle("" + NumberFormatUtils.formatCount((long) counts.get(position)));
			}
			// The click goes to the title view, and each bind installs a fresh listener for that
			// position. With no ItemSelectListener set, a tap does nothing and the dialog stays
			// open. Otherwise the dialog is cancelled whatever onItemSelected returns.
			holder.titleView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (itemSelectListener != null) {
						itemSelectListener.onItemSelected((int) getItemId(position));
						cancel();
					}
				}
			});
			return convertView;
		}

		private class MenuItemHolder {
			public TextView titleView;
			public TextView newView;


			public MenuItemHolder(View convertView) {
				titleView = (TextView) convertView.findViewById(R.id.menu_name);
				newView = (TextView) convertView.findViewById(R.id.menu_new);
			}

			/**
			 * The icon is drawn above the text as the title view's top compound drawable.
			 */
			public void setIcon(Drawable resource) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(null, resource, null, null);
			}

			public void setTitle(String title) {
				titleView.setText(title);
			}

			/**
			 * INVISIBLE keeps the badge's layout space, so row sizes do not shift.
			 */
			public void setNewVisible(boolean isVisible) {
				newView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Changes only the shadow and the grid background. Items restyle on their next bind.
	 */
	public void setNightMode(boolean nightMode) {
		if (nightMode) {
			dialog.findViewById(R.id.top_shadow).setVisibility(View.GONE);
			gridView.setBackgroundResource(R.color.commonsetting_bg_color_night);
		} else {
			dialog.findViewById(R.id.top_shadow).setVisibility(View.VISIBLE);
			gridView.setBackgroundResource(R.color.commonsetting_bg_color);
		}
	}

	public void setHighLightProvider(HighLightProvider hp) {
		highLightProvider = hp;
	}

	@Override
	public void dismiss(int dialogType) {

	}

	/**
	 * The first non-null result from the provider is cached and returned for every later call,
	 * whatever param1 is. A null result is requested again on the next call.
	 */
	@Override
	public HighLightArea getHighLightArea(int param1) {
		if (highLightArea == null && highLightProvider != null) {
			highLightArea = highLightProvider.provideHighLightArea(param1);
		}
		return highLightArea;
	}
}
