/*
 * Shows a mixed list of Journal and Category objects as single text rows built from line_feed,
 * using each object's name. getCount, getItem and getView read the adapter's own list field, which
 * setList replaces and getList returns.
 */
package net.jalravan.infonews.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Journal;
import net.jalravan.infonews.util.FontUtil;

public class ListFeedsAdapter extends ArrayAdapter<Object> {
	
	public static final String TAG = "ListFeedsAdapter";

	private LayoutInflater inflater;
	private ArrayList<Object> list;
	private Context context;
	
	public ListFeedsAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		// The List passed in is cast to ArrayList, so any other List type throws
		// ClassCastException here.
		this.list = (ArrayList<Object>) objects;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListFeedsViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.line_feed, parent, false);
			holder = new ListFeedsViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.lineFeedText);
			convertView.setTag(holder);
		} else {
			holder = (ListFeedsViewHolder) convertView.getTag();
		}
		Object obj = list.get(position);
		// Only Journal and Category objects set the label's text.
		if(obj instanceof Journal) {
			Journal journal = (Journal) obj;
			holder.label.setText(journal.getName());
		}
		else if(obj instanceof Category) {
			Category category = (Category) obj;
			holder.label.setText(category.getName());
		}

		// The font is applied on every bind, including for recycled rows.
		FontUtil.setFontApp(context, holder.label);
		
		return convertView;
	}
	
	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		// Only this field is replaced; the list handed to the ArrayAdapter superclass is left
		// unchanged.
		this.list = list;
	}

	class ListFeedsViewHolder {
		TextView label;
	}
}
