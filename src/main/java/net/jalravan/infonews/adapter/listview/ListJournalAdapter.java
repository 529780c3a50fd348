/*
 * Shows Journal and Category objects as rows built from line_stream, each with the object's name
 * and a checkbox. Check states live in a Boolean list that runs parallel to the items, indexed by
 * position, and may be shorter than the item list. Binding reads a row's state from that list, and
 * a tap on the checkbox writes the new state back. The same list object is held by the caller,
 * returned by getListChecked and replaced by setListChecked.
 */
package net.jalravan.infonews.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Journal;
import net.jalravan.infonews.util.FontUtil;

public class ListJournalAdapter extends ArrayAdapter<Object> {
	
	public static final String TAG = "ListJournalAdapter";

	private LayoutInflater inflater;
	private ArrayList<Object> list;
	/**
	 * Entry i is the state of item i. The constructor replaces this empty list with the caller's.
	 */
	private ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
	private Context context;
	
	public ListJournalAdapter(Context context, int resource, List<Object> objects, ArrayList<Boolean> checkedList) {
		super(context, resource, objects);
		this.inflater = LayoutInflater.from(context);
		// Requires an ArrayList; any other List type throws ClassCastException.
		this.list = (ArrayList<Object>) objects;
		this.checkedList = checkedList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListJournalViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.line_stream, parent, false);
			holder = new ListJournalViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.lineStreamIcon);
			holder.title = (TextView) convertView.findViewById(R.id.lineStreamText);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.lineStreamCheck);
			convertView.setTag(holder);
		} else {
			holder = (ListJournalViewHolder) convertView.getTag();
		}
		
		Object obj = list.get(position);
		if(obj instanceof Journal) {
			Journal journal = (Journal) obj;
			holder.title.setText(journal.getName());
		}
		else if(obj instanceof Category) {
			Category category = (Category) obj;
			holder.title.setText(category.getName());
		}

		// The listener is set again on each bind so that it holds the position this row now shows.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows past the end of checkedList show as checked; they get that entry before the
				// tap is stored.
				while (checkedList.size() <= position) {
					checkedList.add(true);
				}
				// v is the checkbox itself, which findViewById returns when its own id matches.
				// Example: with 2 entries, unchecking row 4 adds true at 2, 3 and 4, then sets
				// entry 4 to false.
				if(((CheckBox) v.findViewById(R.id.lineStreamCheck)).isChecked()) {
					checkedList.set(position, true);
				} else {
					checkedList.set(position, false);
				}
			}
		});
		
		// Positions missing from checkedList show as checked; an entry is added for them on a tap.
		try {
			// Reading a position past the end throws, and the catch shows such a row as checked.
			holder.checkBox.setChecked(checkedList.get(position));
		} catch (IndexOutOfBoundsException e) {
			holder.checkBox.setChecked(true);
		}

		FontUtil.setFontApp(context, holder.title);

		return convertView;
	}
	
	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	public ArrayList<Boolean> getListChecked() {
		return checkedList;
	}

	public void setListChecked(ArrayList<Boolean> checkedList) {
		// Later binds and taps use the new list.
		this.checkedList = checkedList;
	}

	class ListJournalViewHolder {
		ImageView icon;
		TextView title;
		CheckBox checkBox;
	}
}
