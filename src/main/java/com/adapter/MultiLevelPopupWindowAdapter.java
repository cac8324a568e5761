/*
 * Adapts a list of TreeElementModel items for a popup list. In multi-level mode, which is the
 * default, an item without a parent uses the parent layout, with an arrow shown only if it has
 * children. Any other item uses the child layout, indented by its level. In flat mode every item
 * uses the child layout. Names are always passed through Tools.subValue with 20 before display.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.TreeElementModel;
import com.selvotro.R;
import com.util.Tools;

import java.util.List;

///适配器
public class MultiLevelPopupWindowAdapter extends BaseAdapter{
	List<TreeElementModel> models;
	private LayoutInflater inflater;
	Context mcontext;
    /**
     * Changing this with setMultiLevel affects the rows built by the next getView calls.
     */
    private boolean isMultiLevel = true;//是否按多级显示
	
	public MultiLevelPopupWindowAdapter(List<TreeElementModel> treemodel,Context _context){
		inflater=LayoutInflater.from(_context);
		this.models=treemodel;
		this.mcontext = _context;
	}
	
	
	public boolean isMultiLevel() {
		return isMultiLevel;
	}


	public void setMultiLevel(boolean isMultiLevel) {
		this.isMultiLevel = isMultiLevel;
	}


	/**
	 * Positions at or beyond the list size are reported as disabled and map to a null item.
	 */
	@Override
	public boolean isEnabled(int position){
		return position < models.size() ? true : false;
	}
	
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return position < models.size() ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeElementModel treeModel = models.get(position);
		
		// In multi-level mode convertView is never reused, and each call inflates a new view. This
		// way a row is never a recycled view of the other layout type.
		if(isMultiLevel){
			if (treeModel.getParent() == null) {
				HolderCach hoder = new HolderCach();
				convertView = inflater.inflate(R.layout.listview_parent_item, null);
				hoder.parent_text = (TextView) convertView.findViewById(R.id.parent_title);
				hoder.parent_arrowIamge= convertView.findViewById(R.id.listitem_arrow);
				hoder.model=treeModel;
				//如果childs为空，则隐藏箭头
				hoder.parent_arrowIamge.setVisibility(treeModel.getChilds().size()>0?View.VISIBLE:View.GONE);
				convertView.setTag(hoder);
			}
			else {
				HolderCach hoder = new HolderCach();
				convertView = inflater.inflate(R.layout.listview_child_item, null);
				hoder.child_text = (TextView) convertView.findViewById(R.id.content_name);
				hoder.model=treeModel;
				convertView.setTag(hoder);
			}

			// ListView适配
			final HolderCach holder = (HolderCach) convertView.getTag();
			
			if (treeModel.getParent() == null) {
				holder.parent_text.setText(Tools.subValue(holder.model.getName(), 20));
			} else {
				holder.child_text.setText(Tools.subValue(treeModel.getName(), 20));
				// The left padding grows by 20 pixels per level, so an item at level 2 is indented
				// by 40.
				holder.child_text.setPadding(holder.model.getLevel() * 20, 0, 0, 0);
			}
		}
		else{
			HolderCach hoder;
			// Flat mode does recycle rows, because only the child layout is used here. The text is
			// set from the current item on every bind.
			if(convertView == null){
				hoder= new HolderCach();
				convertView = inflater.inflate(R.layout.listview_child_item, null);
				hoder.child_text = (TextView) convertView.findViewById(R.id.content_name);
				hoder.model=treeModel;
				convertView.setTag(hoder);
			}else{
				hoder = (HolderCach) convertView.getTag();
			}
			hoder.child_text.setText(Tools.subValue(treeModel.getName(), 20));
		}

		
		
		return convertView;
	}
	
	/**
	 * Only the fields for the inflated layout are filled in. Child rows leave parent_text and
	 * parent_arrowIamge null, and parent rows leave child_text null.
	 */
	public class HolderCach {
		public TreeElementModel model;
		TextView parent_text;
		TextView child_text;
		View parent_arrowIamge;
	}
}
