/*
 * Provides a general list adapter over a caller-supplied, untyped list, keeping the caller's list
 * object rather than a copy. By default each element is cast to CommAdapterModel and shown as a
 * name/value pair in search_listview_item, with a ViewHolder kept in the row tag. After an
 * AbstractView is registered through CustomAdapterView, building each row is handed to that
 * callback entirely.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.CommAdapterModel;
import com.selvotro.R;

import java.util.List;

public class CommAdapter extends BaseAdapter {
	Context mcontext;
	AbstractView mabview;
	LayoutInflater inflater;
	protected  List mdata;

	public CommAdapter(Context context, List data) {
		mcontext = context;
		mdata = data;
		inflater=LayoutInflater.from(context);
	}

	public void CustomAdapterView(AbstractView abview) {
		mabview = abview;
	}

	public  List getData() {
		return mdata;
	}

	public int getCount() {
		return mdata.size();
	}

	/**
	 * Positions at or beyond the list size are reported as disabled and map to a null item.
	 */
	public boolean isEnabled(int position) {
		return position < mdata.size() ? true : false;
	}

	public Object getItem(int position) {
		return position < mdata.size() ? mdata.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The default branch needs every element to be a CommAdapterModel, since the cast below
		// fails otherwise.
		if (mabview == null) {
			ViewHolder holder;
			CommAdapterModel model = (CommAdapterModel) mdata.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_listview_item,
						null);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.search_item_name);
				holder.item_value = (TextView) convertView
						.findViewById(R.id.search_item_value);
				holder.model = model;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// The holder's model is replaced on every bind, so a recycled row shows the
				// current item and not the one it was first built for.
				holder.model = model;
			}
			holder.item_name.setText(holder.model.getItemName());
			holder.item_value.setText(holder.model.getItemValue());

		} else {
			// The callback receives the position and the recycled view but not the parent. It must
			// return the row to display.
			convertView = mabview.GetView(position, convertView);
		}
		return convertView;
	}

	public class ViewHolder {
		public CommAdapterModel model;
		public TextView item_name;
		public TextView item_value;
	}

	public interface AbstractView {
		public View GetView(int position, View oldView);
	}

}
