/*
 * Screen where the user picks an avatar decoration from a server-fetched grid, previews it over
 * their avatar, and applies or clears it. Network tasks run through TaskScheduler, and their
 * listeners only post message codes to the fragment's handler; handleMessage then makes every view
 * change. The decoration list and selected_index are shared by the grid adapter, the confirm
 * button, the preview and the name label. An applied decoration URL is stored per user in
 * AvatarDecoStore, and each change is announced with the local broadcast
 * BROADCAST_AVATAR_DECO_UPDATE.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig.AvatarDecoStore;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.feed.mypreference.StickyGridHeadersGridView;
import com.qq.reader.module.feed.mypreference.StickyHeadersAdapter;
import com.qq.reader.plugin.deco.DecoItem;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarDecoFragment extends RankDecoBaseFragment
{

	private StickyGridHeadersGridView gridview;
	private View rootView;

	private TextView tv_confirm;

	private ImageView img_deco;
	private TextView tv_reset;

	private View more_tip_view;

	private TextView tv_name;
	/**
	 * Name text restored when no grid item is selected; initUI, saveResult and resetAvatarDeco
	 * each reset it.
	 */
	private String lastSetName;

	private View view_shadow;

	/**
	 * Position of the tapped grid item; -1 means nothing is selected, and the preview then falls
	 * back to the stored decoration.
	 */
	private int selected_index = -1;

	private ArrayList<DecoItem> decoList;

	/**
	 * A list of this many items or fewer gets the "no more" tip below the grid.
	 */
	private final int COUNT_OF_FULL_SCREEN = 4;

	@Override
	public boolean handleMessage(Message msg)
	{
		// True means this switch consumed the message; any other code, including 10000609 from
		// pullDecoList, goes to the base class.
		boolean ret = true;
		switch (msg.what)
		{
		case 10004:
			// network not available
			showConfirmBtn(true);
			ReaderToast.makeText(
					ReaderApplication.getApplicationImp(),
					ReaderApplication.getApplicationImp().getResources()
							.getString(R.string.net_not_available),
					Toast.LENGTH_SHORT).show();
			break;
		case 10000601:
			// show confirm button
			showConfirmBtn((Boolean) msg.obj);
			break;
		case 10000602:
			// deco list loaded
			decoList = (ArrayList<DecoItem>) msg.obj;
			updateDecoList(decoList);
			showFailedLayout(false);
			break;
		case 10000604:
			// preview selected deco
			updateDecoPreview();
			showDecoName();
			break;
		case 10000605:
			// deco set successfully
			saveResult((DecoItem) msg.obj);
			ReaderToast.makeText(
					ReaderApplication.getApplicationImp(),
					ReaderApplication.getApplicationImp().getResources()
							.getString(R.string.avatar_deco_set_success_tip),
					Toast.LENGTH_SHORT).show();
			break;
		case 10000606:
			// deco reset successfully
			resetAvatarDeco();
			ReaderToast.makeText(
					ReaderApplication.getApplicationImp(),
					ReaderApplication.getApplicationImp().getResources()
							.getString(R.string.avatar_deco_reset_tip),
					Toast.LENGTH_SHORT).show();
			break;
		case 10000608:
			// request failed
			showConfirmBtn(true);
			ReaderToast.makeText(
					ReaderApplication.getApplicationImp(),
					ReaderApplication.getApplicationImp().getString(
							R.string.common_net_error), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			ret = super.handleMessage(msg);
			break;
		}
		return ret;
	}

	public void updateDecoPreview()
	{
		// With no valid selection, showDeco("") falls back to the stored decoration URL.
		if (decoList != null && selected_index >= 0
				&& selected_index < decoList.size())
		{
			DecoItem item = decoList.get(selected_index);
			showDeco(item.decoUrl);
		} else
		{
			showDeco("");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = View.inflate(ReaderApplication.getApplicationImp(),
				R.layout.avatar_decorations_layout, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// initUI must run first, because the list response reaches updateDecoList, which needs
		// gridview and more_tip_view.
		initUI();
		pullDecoList();
	}

	@Override
	public void onPreLoad()
	{

	}

	@Override
	public void onLoading()
	{

	}

	@Override
	public void onLoadFinished()
	{

	}

	/**
	 * With forceShow true, shows the confirm button and shadow and hides the tip; the button reads
	 * "already set" and is disabled when the selected item has status 1. With false, it hides both
	 * and shows the tip for a short list, but leaves the tip as it is for a longer one.
	 */
	private void showConfirmBtn(boolean forceShow)
	{
		if (forceShow)
		{
			if (selected_index >= 0 && selected_index < decoList.size()
					&& decoList.get(selected_index).status == 1)
			{
				tv_confirm
						.setText(ReaderApplication
								.getApplicationImp()
								.getString(R.string.avatar_deco_confirm_already_set));
				tv_confirm.setEnabled(false);
			} else
			{
				tv_confirm
						.setText(ReaderApplication
								.getApplicationImp()
								.getString(R.string.avatar_deco_confirm));
				tv_confirm.setEnabled(true);
			}
			more_tip_view.setVisibility(View.GONE);
		} else
		{
			if (decoList != null)
			{
				if (decoList.size() <= COUNT_OF_FULL_SCREEN)
					more_tip_view.setVisibility(View.VISIBLE);
			}

		}
		if (tv_confirm != null)
		{
			tv_confirm.setVisibility(forceShow ? View.VISIBLE : View.GONE);
			view_shadow.setVisibility(forceShow ? View.VISIBLE : View.GONE);
		}
	}

	private void initUI()
	{
		// avatar gird
		gridview = (StickyGridHeadersGridView) rootView
				.findViewById(R.id.gridview_deco_list);
		// confirm button
		tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);

		// deco layout
		img_deco = (ImageView) rootView.findViewById(R.id.img_avatar_deco);

		// reset
		tv_reset = (TextView) rootView.findViewById(R.id.tv_reset);

		// deco name
		tv_name = (TextView) rootView.findViewById(R.id.tv_deco_name);

		// more tip
		more_tip_view = rootView.findViewById(R.id.ll_no_more_tip);

		view_shadow = rootView.findViewById(R.id.view_shadow);

		// Debounced listeners ignore rapid repeat taps, so one press sends one request.
		tv_reset.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				submitReset();
			}
		});

		tv_confirm.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onDebouncedClick(View v)
			{
				if (decoList != null && selected_index >= 0
						&& selected_index < decoList.size())
				{
					final DecoItem deco = decoList.get(selected_index);
					if (deco != null)
					{
						// The button stays disabled with the "setting" text until the handler
						// receives a success or failure code.
						tv_confirm
								.setText(ReaderApplication
										.getApplicationImp()
										.getString(R.string.avatar_deco_setting));
						tv_confirm.setEnabled(false);
						submitConfirm(deco, 1);
					}
				}
			}
		});

		// current avatar deco
		showAvatar();
		// The stored URL for the logged-in user decides whether reset is offered and which name
		// text is shown at start.
		String avatarDecoUrl = AvatarDecoStore
				.getDecoUrl(LoginManager.getLoginUser().getUserId());
		if (!TextUtils.isEmpty(avatarDecoUrl))
		{
			tv_reset.setVisibility(View.VISIBLE);
			tv_name.setText(ReaderApplication.getApplicationImp()
					.getResources()
					.getString(R.string.avatar_deco_current_name));
		} else
		{
			tv_name.setText(ReaderApplication.getApplicationImp()
					.getResources()
					.getString(R.string.avatar_deco_no_deco_name_tip));
			tv_reset.setVisibility(View.GONE);
		}
		showDeco(avatarDecoUrl);
		// Captures whichever name text was just set, so showDecoName can restore it when the
		// selection is invalid.
		lastSetName = tv_name.getText().toString();

		// more tip view
		TextView tv_more_tip = (TextView) more_tip_view
				.findViewById(R.id.tv_more_tip);
		tv_more_tip.setText(getMoreTipText());
	}

	@Override
	public String getMoreTipText()
	{
		return ReaderApplication.getApplicationImp().getResources()
				.getString(R.string.rank_avatar_deco_no_more_tip);
	}

	private void submitReset()
	{
		// Built with only the listener and 201, unlike submitConfirm, which also passes a type, an
		// id and a status; a code of 0 posts 10000606.
		DressOnDecoTask dressOnDecoTask = new DressOnDecoTask(
				new ProtocolTaskListener()
				{

					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask task, String strReply, long msgSeq)
					{
						try
						{
							// A reply that fails to parse lands in the catch below and posts
							// 10000608.
							JSONObject jsonObject = new JSONObject(strReply);
							if (jsonObject != null)
							{
								int code = jsonObject.optInt("code", -1);
								if (code == 0)
								{
									// success
									getHandler().sendEmptyMessage(10000606);
								} else
								{
									// fail
									getHandler()
											.sendEmptyMessage(10000608);
								}
							}
						} catch (Exception e)
						{
							Logger.e("Error", e.getMessage());
							getHandler().sendEmptyMessage(10000608);
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception ex)
					{
						Logger.e("Error", ex.getMessage());
						getHandler().sendEmptyMessage(10004);
					}
				}, 201);
		TaskScheduler.getInstance().addTask(dressOnDecoTask);
	}

	private void submitConfirm(final DecoItem deco, int status)
	{
		DressOnDecoTask dressOnDecoTask = new DressOnDecoTask(
				new ProtocolTaskListener()
				{

					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask task, String strReply, long msgSeq)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(strReply);
							if (jsonObject != null)
							{
								int code = jsonObject.optInt("code", -1);
								if (code == 0)
								{
									// success
									Message msg = getHandler().obtainMessage(
											10000605);
									msg.obj = deco;
									getHandler().sendMessage(msg);

								} else
								{
									// fail
									getHandler()
											.sendEmptyMessage(10000608);
								}
							}
						} catch (Exception e)
						{
							Logger.e("Error", e.getMessage());
							getHandler().sendEmptyMessage(10000608);
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception ex)
					{
						Logger.e("Error", ex.getMessage());
						getHandler().sendEmptyMessage(10004);

					}
				}, deco.type, deco.id, status);
		TaskScheduler.getInstance().addTask(dressOnDecoTask);
	}

	@Override
	public void pullDecoList()
	{
		DecoListTask decoListTask = new DecoListTask(
				201, new ProtocolTaskListener()
				{

					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask task, String strReply, long msgSeq)
					{
						try
						{
							// An empty reply posts no message at all, so the screen stays as it
							// was.
							if (!TextUtils.isEmpty(strReply))
							{
								JSONObject jsonObject = new JSONObject(strReply);
								if (jsonObject != null)
								{
									int code = jsonObject.optInt("code", -1);
									if (code == 0)
									{
										// success
										JSONArray array = jsonObject
												.optJSONArray("dressList");
										// A missing or empty dressList is treated like a failed
										// request.
										if (array != null && array.length() > 0)
										{
											ArrayList<DecoItem> list = new ArrayList<DecoItem>();
											for (int i = 0, len = array
													.length(); i < len; i++)
											{
												JSONObject dataObj = array
														.optJSONObject(i);
												DecoItem item = new DecoItem();
												item.parseData(dataObj);
												list.add(item);
											}
											Message msg = getHandler()
													.obtainMessage(
															10000602);
											msg.obj = list;
											getHandler().sendMessage(msg);
										} else
										// empty data
										{
											getHandler()
													.sendEmptyMessage(
															10000608);
										}
									} else
									{
										// fail
										getHandler()
												.sendEmptyMessage(
														10000608);
									}
								}
							}
						} catch (Exception e)
						{
							Logger.e("Error", e.getMessage());
							getHandler().sendEmptyMessage(10000608);
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception ex)
					{
						// net err
						Logger.e("Error", ex.getMessage());
						// Unlike the set and reset tasks, a connection error here posts 10000609,
						// which handleMessage passes to the base class.
						getHandler().sendEmptyMessage(10000609);
					}
				});
		TaskScheduler.getInstance().addTask(decoListTask);
	}

	private void showAvatar()
	{
		ImageView imgAvatar = (ImageView) rootView
				.findViewById(R.id.img_avatar);
		// A logged-out user gets the default avatar; errors while loading the avatar image are
		// only logged.
		if (LoginManager.isLoggedIn())
		{
			try
			{
				String avatarUrl = LoginManager.getLoginUser().getAvatarUrl();
				ImageLoader.getInstance(this).displayImage(avatarUrl, imgAvatar,
						ImageOptions.getInstance().getAvatarOptions());
			} catch (Exception e)
			{
				Logger.e("Error", e.getMessage());
			}
		} else
		{
			imgAvatar.setImageResource(R.drawable.profile_default_avatar);
		}
	}

	private void showDeco(String avatarDecoUrl)
	{
		// Empty input means show what is saved; if the stored URL is also empty, the decoration
		// image is hidden.
		if (TextUtils.isEmpty(avatarDecoUrl))
		{
			avatarDecoUrl = AvatarDecoStore.getDecoUrl(
					LoginManager.getLoginUser().getUserId());
		}
		if (!TextUtils.isEmpty(avatarDecoUrl))
		{
			img_deco.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(this).displayImage(avatarDecoUrl, img_deco,
					ImageOptions.getInstance().getAvatarDecoOptions());
		} else
		{
			img_deco.setVisibility(View.GONE);
		}

	}

	/**
	 * A valid selection always shows the generic "current" label, not the item's own name;
	 * otherwise lastSetName is restored.
	 */
	private void showDecoName()
	{
		if (decoList != null && selected_index >= 0
				&& selected_index < decoList.size())
		{
			DecoItem deco = decoList.get(selected_index);
			if (deco != null)
			{
				tv_name.setText(ReaderApplication
						.getApplicationImp()
						.getResources()
						.getString(
								R.string.avatar_deco_current_name));
			}
		} else
		{
			tv_name.setText(lastSetName);
		}

	}

	private void saveResult(DecoItem decoItem)
	{
		if (decoItem != null)
		{
			// current avatar deco
			final String deco_url = decoItem.decoUrl;
			ImageLoader.getInstance(this).displayImage(deco_url, img_deco,
					ImageOptions.getInstance().getAvatarDecoOptions());
			// store locally
			AvatarDecoStore.setDecoUrl(
					LoginManager.getLoginUser().getUserId(), deco_url);
			tv_reset.setVisibility(View.VISIBLE);
			// Marks the item whose id matches the applied one with status 1 and logs stat event
			// event_Z142 with its id; every other item gets status 0, so one checkmark remains.
			for (int i = 0; decoList != null && i < decoList.size(); i++)
			{
				DecoItem item = decoList.get(i);
				if (item != null && item.id == decoItem.id)
				{
					item.status = 1;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("origin", String.valueOf(item.id));
					RDM.stat("event_Z142", map, ReaderApplication.getApplicationImp());
				} else
				{
					item.status = 0;
				}
			}

			// Redraws the grid so the checkmarks and backgrounds follow the new statuses.
			if (gridview != null && gridview.getAdapter() != null)
					((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
			showConfirmBtn(true);
			lastSetName = ReaderApplication
					.getApplicationImp()
					.getResources()
					.getString(R.string.avatar_deco_current_name);
			showDecoName();
			// Tells other screens that the stored decoration changed.
			Intent intent = new Intent("BROADCAST_AVATAR_DECO_UPDATE");
			LocalBroadcastManager.getInstance(
					ReaderApplication.getApplicationImp()).sendBroadcast(intent);
		}
	}

	private void resetAvatarDeco()
	{
		for (int i = 0; decoList != null && i < decoList.size(); i++)
		{
			DecoItem item = decoList.get(i);
			item.status = 0;
		}
		// The stored URL is cleared before showDeco(""), so the fallback there finds nothing and
		// hides the preview.
		AvatarDecoStore.setDecoUrl(
				LoginManager.getLoginUser().getUserId(), "");
		showDeco("");
		// The selection is cleared before showConfirmBtn(false) and showDecoName, so both treat
		// nothing as selected.
		selected_index = -1;
		lastSetName = ReaderApplication
				.getApplicationImp()
				.getResources()
				.getString(
						R.string.avatar_deco_no_deco_name_tip);
		showConfirmBtn(false);
		if (gridview != null && gridview.getAdapter() != null)
			((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
		tv_reset.setVisibility(View.GONE);
		showDecoName();
		Intent intent = new Intent("BROADCAST_AVATAR_DECO_UPDATE");
		LocalBroadcastManager.getInstance(
				ReaderApplication.getApplicationImp()).sendBroadcast(intent);
	}

	/**
	 * The parameter shadows the field; each load installs a fresh adapter over the given list.
	 */
	private void updateDecoList(ArrayList<DecoItem> decoList)
	{
		gridview.setAreHeadersSticky(false);
		gridview.setAdapter(new DecoGridAdapter(decoList));
		// For example, 3 items shows the tip and 5 hides it.
		if (decoList != null && decoList.size() <= COUNT_OF_FULL_SCREEN)
		{
			more_tip_view.setVisibility(View.VISIBLE);
		} else
		{
			more_tip_view.setVisibility(View.GONE);
		}

	}

	/**
	 * Grid adapter that reports header id 0 and no header views, so all items sit in a single
	 * group without headers.
	 */
	private class DecoGridAdapter extends BaseAdapter implements
			StickyHeadersAdapter
	{

		private ArrayList<DecoItem> items;

		public DecoGridAdapter(ArrayList<DecoItem> decoList)
		{
			items = decoList;
		}

		@Override
		public int getHeaderId(int i)
		{
			return 0;
		}

		@Override
		public int getHeaderCount()
		{
			return 0;
		}

		@Override
		public View getHeaderView(int i, View view, ViewGroup viewGroup)
		{
			return null;
		}

		@Override
		public int getCount()
		{
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int i)
		{
			// Returns null past the end of the list, and getView then skips filling the item.
			return items != null && i < items.size() ? items.get(i) : null;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup)
		{
			if (view == null)
			{
				// The row height comes from a dimension resource and is set only on newly inflated
				// rows; recycled rows keep theirs.
				final int H = ReaderApplication.getApplicationImp()
						.getResources()
						.getDimensionPixelOffset(R.dimen.avatar_fragment_item_height);
				view = View.inflate(ReaderApplication.getApplicationImp(),
						R.layout.avatar_deco_grid_item_layout, null);
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, H));
			}

			ImageView img_avatar = (ImageView) view
					.findViewById(R.id.img_avatar);
			ImageView img_avatar_deco = (ImageView) view
					.findViewById(R.id.img_avatar_deco);
			TextView tv_deco_name = (TextView) view
					.findViewById(R.id.tv_deco_name);
			ImageView img_is_selected = (ImageView) view
					.findViewById(R.id.img_is_selected);

			final DecoItem item = (DecoItem) getItem(i);

			// The background is set on every bind, because a recycled row may have been the
			// selected one.
			if (i == selected_index)
				view.setBackgroundResource(R.drawable.avatar_deco_selected_bg);
			else
				view.setBackgroundResource(R.drawable.common_backgraound_white);

			if (item != null)
			{
				// Gender 1 uses the boy preview; any other value uses the girl preview.
				if (item.gender == 1)
					img_avatar.setImageResource(R.drawable.deco_preview_boy);
				else
					img_avatar.setImageResource(R.drawable.deco_preview_girl);

				ImageLoader.getInstance(AvatarDecoFragment.this).displayImage(
						item.decoUrl, img_avatar_deco,
						ImageOptions.getInstance().getAvatarDecoOptions());
				tv_deco_name.setText(item.name);

				if (item.status == 1)
				{
					img_is_selected.setVisibility(View.VISIBLE);
					img_is_selected
							.setImageResource(R.drawable.avatar_deco_selected);
					// Before any tap, binding the worn item puts its decoration in the top preview
					// and makes reset visible.
					if (selected_index < 0)
						showDeco(item.decoUrl);
					tv_reset.setVisibility(View.VISIBLE);
					view.setEnabled(true);
				} else
				{
					img_is_selected.setVisibility(View.GONE);
					img_is_selected.setImageDrawable(null);
					view.setEnabled(true);
				}
			}
			// A new listener is set on each bind, so it captures this row's current position.
			view.setOnClickListener(new DebouncedClickListener()
			{
				@Override
				public void onDebouncedClick(View v)
				{
					// The tap updates the selection and redraws the grid, then posts 10000601
					// followed by 10000604, so the confirm button updates before the preview and
					// name.
					selected_index = i;
					DecoGridAdapter.this.notifyDataSetChanged();
					Message msg = getHandler().obtainMessage(
							10000601);
					msg.obj = true;
					getHandler().sendMessage(msg);
					getHandler().sendEmptyMessage(10000604);
				}
			});
			return view;
		}
	}

}
