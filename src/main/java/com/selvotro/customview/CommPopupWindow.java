/*
 * Builds a dialog with a title, a content area and a select-all/cancel button bar, plus an
 * optional tree list. With a data list it uses the list layout and a MultiLevelPopupWindowAdapter
 * over that same list object. Tapping a row that has children expands or collapses it by adding or
 * removing entries in data, then posts a message that scrolls the tapped row to the top. Tapping a
 * child row, or any row when the list is not multi-level, writes its name to the display TextView,
 * calls ItemClick and closes the dialog. Without data, callers fill the content area through
 * setContextShowView.
 */
package com.selvotro.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.MultiLevelPopupWindowAdapter;
import com.entity.TreeElementModel;
import com.selvotro.R;
import com.util.DatabaseHelper;
import com.util.SkinUpdateUtil;

import java.util.List;

public class CommPopupWindow {
	private TextView text_view;
	private LinearLayout buttonBar;
	private LayoutInflater inflater;
	private ListView popupListView;
	private Button selectAllButton;
	private View dialogView;
	private View popup_content_view;
	private View popup_bg_view;
	private ItemClick mitemclick;
	private Dialog pwin;
	private Context context;
	private View context_view;
	private Handler hanlder;
	private Object _obj;
	boolean isArea;
	private ItemClick cancelClick;
	private Button cancelButton;
	public CommPopupWindow(final Context _context,
			final List<TreeElementModel> data, String title,
			final boolean isMultiLevel, boolean isHideSelectButton) {
		this.context = _context;
		// The scroll is posted rather than run directly, so it happens on a later pass after
		// notifyDataSetChanged. Because the Handler is created without a Looper, the constructor
		// must run on a thread that has one.
		hanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1111) {
					popupListView.setSelectionFromTop((Integer) msg.obj, 0);
				}
			}
		};
		// Only this exact title turns on loading child cities from the database when a row is
		// expanded.
		isArea = title.equals("选择地点");
		inflater = LayoutInflater.from(_context);
		dialogView = inflater
				.inflate(data != null ? R.layout.comm_pupupwindow_listview_layout
						: R.layout.comm_pupupwindow_general_layout, null);
		popup_bg_view = dialogView.findViewById(R.id.com_popup_bg);
		popup_content_view = dialogView.findViewById(R.id.com_popup_mian);
		popup_content_view.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		context_view = dialogView.findViewById(R.id.context_layout);
		((TextView) dialogView.findViewById(R.id.popup_title)).setText(title);
		// Overriding cancel to call dismiss means no cancel callback is sent. The back key, the
		// cancel button, close() and item taps all end in dismiss.
		pwin = new Dialog(_context, R.style.Transparent) {
			@Override
			public void cancel() {
				dismiss();
			}
		};
		pwin.setContentView(dialogView);

		if (data != null) {
			popupListView = (ListView) dialogView
					.findViewById(R.id.popup_selectlist);
			popupListView.setDividerHeight(1);
			final MultiLevelPopupWindowAdapter adapter = new MultiLevelPopupWindowAdapter(
					data, _context);
			adapter.setMultiLevel(isMultiLevel);
			popupListView.setAdapter(adapter);
			popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					TreeElementModel selectModel = (TreeElementModel) adapter
							.getItem(position);
					if (selectModel.getChilds().size() != 0) {
						// Collapsing removes children and grandchildren from data; deeper levels
						// are not touched.
						if (selectModel.isOpen()) {
							for (TreeElementModel te : selectModel.getChilds()) {
								for (TreeElementModel childte : te.getChilds()) {
									data.remove(childte);
								}
								data.remove(te);
							}
							selectModel.setOpen(false);
						} else {
							for (TreeElementModel te : selectModel.getChilds()) {
								if (isArea && te.getChilds().size() == 0
										&& (!te.getName().contains("全部"))) {
									// Children are loaded lazily, only for rows that have none yet
									// and whose name does not contain "全部".
									new DatabaseHelper(_context)
											.getChildCity(te);
								}
								// Each child and its children are inserted right below the tapped
								// row, so later ones land above earlier ones. For children
								// [A(a1,a2), B] at position p, data becomes p, B, A, a2, a1.
								data.add(position + 1, te);
								for (TreeElementModel childte : te.getChilds()) {
									data.add(position + 2, childte);
								}
								// Its children are shown now, so a tap on it closes them.
								te.setOpen(true);
							}
							selectModel.setOpen(true);
						}
						adapter.notifyDataSetChanged();
						Message msg = new Message();
						msg.what = 1111;
						msg.obj = position;
						hanlder.sendMessage(msg);
					}
					// In multi-level mode a top-level row only expands or collapses; the dialog
					// closes only for rows with a parent.
					if (selectModel.getParent() != null || !isMultiLevel) {
						if (text_view != null) {
							String disName = selectModel.getName();
							// The label is cut to 12 characters plus "..." before "全部" is removed;
							// "全部城市" is shown as "城市".
							if (disName.length() > 12)
								disName = disName.substring(0, 12) + "...";
							disName = disName.replace("全部", "");
							text_view.setText(disName);
						}
						if (mitemclick != null) {
							mitemclick.Click(selectModel);
						}
						pwin.cancel();
					}
				}
			});
		}
		selectAllButton = (Button) dialogView.findViewById(R.id.selectall);
		selectAllButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		// The button reads "所有" plus the last two characters of the title, so "选择地点" gives "所有地点".
		// A title shorter than two characters makes substring throw.
		selectAllButton.setText("所有"
				+ title.substring(title.length() - 2, title.length()));
		// Tagging the button with this popup lets a listener set through setOnButtonClick reach it
		// from the clicked view.
		selectAllButton.setTag(this);
		cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		cancelButton.getBackground().setLevel(SkinUpdateUtil.SkinIndex);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, then cancelClick is called with a null model.
				pwin.cancel();
				if (cancelClick != null)
					cancelClick.Click(null);
			}
		});
		buttonBar = (LinearLayout) dialogView
				.findViewById(R.id.popuwindow_buttonLayout);
		hideComfirmButton(isHideSelectButton);
	}

	public void HanlderMessage() {
	}

	public void hideButtonBar(boolean isHide) {
		buttonBar.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	public void setWindowCancelable(boolean cancelable) {
		pwin.setCancelable(cancelable);
	}

	public void hideComfirmButton(boolean isHide) {
		selectAllButton.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
	}

	public void setCancelButtonHide(boolean isHide) {
		cancelButton.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}

	public void setFristButtonText(String text) {
		selectAllButton.setText(text);
	}

	/**
	 * Replaces whatever is in the content area with the given view; the content container must be
	 * a LinearLayout.
	 */
	public void setContextShowView(View view) {
		LinearLayout layout = (LinearLayout) context_view;
		layout.removeAllViews();
		layout.addView(view);
	}

	public void setDisplaySelectValueView(TextView _textview) {
		text_view = _textview;
	}

	/**
	 * Works only for a popup built with a data list, since popupListView is set only in that case.
	 */
	public void setAdapter(BaseAdapter adapter) {
		popupListView.setAdapter(adapter);
	}

	public static interface ItemClick {
		public void Click(TreeElementModel model);
	}

	public void setOnItemClick(ItemClick _itemClick) {
		mitemclick = _itemClick;
	}

	public void close() {
		pwin.cancel();
	}

	public void setOnButtonClick(View.OnClickListener listener) {
		selectAllButton.setOnClickListener(listener);
	}

	public void setOnCancelClick(ItemClick _itemClick) {
		cancelClick = _itemClick;
	}

	public void ShowPopupWindow() {
		pwin.show();
		popup_bg_view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.anim_alpha_in));
		popup_content_view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.anim_scale_in));
	}

	/**
	 * An object slot for the popup itself, separate from any view tag.
	 */
	public void setTag(Object obj) {
		_obj = obj;
	}

	public Object getTag() {
		return _obj;
	}
}
