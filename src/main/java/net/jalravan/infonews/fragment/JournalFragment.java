/*
 * Shows journals and categories in one drag-sortable list with a checked flag per row, and writes
 * their order and selections back when the fragment pauses. onActivityCreated loads both kinds of
 * item, has JournalManager order them, builds a parallel list of flags and hands both lists to the
 * adapter. During a drag the drag listener shifts the flags step by step and the drop listener
 * then moves the item itself, so index i of the two lists keeps describing the same row. onPause
 * walks the adapter's lists and saves each row's index as its position and its flag as its
 * selection.
 */
package net.jalravan.infonews.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DragListener;
import com.mobeta.android.dslv.DragSortListView.DropListener;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.adapter.listview.ListJournalAdapter;
import net.jalravan.infonews.manager.JournalManager;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.PremiumManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.model.Journal;

public class JournalFragment extends InfonewsFragment {

	public static JournalFragment newInstance() {
		return new JournalFragment();
	}

	private InfonewsActivity activity;

	// List View Journal & Categories
	private ArrayList<Object> sortedItems;
	/**
	 * One flag per entry of sortedItems, in the same order; moveChecked and saveSelections rely on
	 * index i of both lists meaning the same row.
	 */
	private ArrayList<Boolean> checkedStates;

	private DragSortListView listView;
	private ListJournalAdapter adapter;

	private DropListener dropListener = new DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				// The drop listener moves the item and notifies the adapter, while the checked
				// states were already moved along during the drag, so both lists end up in the
				// same order.
				Object item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				adapter.notifyDataSetChanged();
			}
		}
	};

	// Keeps the checked states in step with the dragged rows
	private DragListener dragListener = new DragListener() {
		@Override
		public void drag(int oldIndex, int newIndex) {
			// A step that reports no change of position leaves the flags untouched.
			if (oldIndex == newIndex) {
				return;
			}
			moveChecked(oldIndex, newIndex);
		}
	};

	private LinearLayout journalLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_journal;
	}

	@Override
	protected boolean getOptionsMenu() {
		return false;
	}

	@Override
	protected int getMenuTypePosition() {
		return 2;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState) {
		setMenuType(2);
		super.onActivityCreated(savedInstanceState);
		findViews();

		activity = getSuperActivity();

		PremiumManager.isPremiumVersion(activity);

		// Journals go in before categories, but this is only the input; the list shown is the one
		// getSortedItemList returns.
		ArrayList<Object> items = new ArrayList<Object>();

		items.addAll(JournalManager.getJournals(activity));
		items.addAll(JournalManager.getCategories(activity));

		sortedItems = JournalManager.getSortedItemList(activity, items);

		checkedStates = computeCheckedStates(sortedItems);

		adapter = new ListJournalAdapter(activity, R.layout.line_stream,
				sortedItems, checkedStates);
		listView.setAdapter(adapter);

		listView.setDropListener(dropListener);
		listView.setDragListener(dragListener);

		// The controller starts a drag only from a row's lineStreamIcon view, once the touch
		// moves, and never removes rows, so the item count stays fixed while sorting.
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.lineStreamIcon);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		listView.setFloatViewManager(controller);
		// The same controller serves as float view manager and touch listener, so it both draws
		// the floating row and turns touches on the handle into drags.
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(true);

		// Row 2's icon is coloured once the list has laid out its rows, so the live row is found;
		// a list of fewer than three rows has no such row.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (adapter.getCount() > 2) {
					View view = getViewByPosition(2, listView);
					ImageView imageView = (ImageView) view.findViewById(R.id.lineStreamIcon);
					imageView.setBackgroundColor(Color.BLACK);
				}
			}
		});

	}

	/**
	 * Returns the live child when the position is on screen, otherwise a detached row built by the
	 * adapter; e.g. with rows 5 to 8 visible, position 7 gives child 2 and position 2 gives a new
	 * view from getView.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	private void findViews() {
		journalLayout = (LinearLayout) getView().findViewById(
				R.id.journalLayout);
		listView = (DragSortListView) getView().findViewById(
				R.id.listViewJournal);
	}

	/**
	 * Reads each row's stored selection: journals by id, categories by id and the current language
	 * code, so a category's selection is kept per language. Only Journal and Category items add a
	 * flag.
	 */
	private ArrayList<Boolean> computeCheckedStates(
			ArrayList<Object> sortedItems) {
		ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < sortedItems.size(); i++) {
			Object item = sortedItems.get(i);
			if (item instanceof Journal) {
				Journal journal = (Journal) item;
				checkedStates.add(JournalManager.isJournalSelected(activity,
						journal.getId()));
			} else if (item instanceof Category) {
				Category category = (Category) item;
				checkedStates.add(JournalManager.isCategorySelected(activity,
						category.getId(), LangManager.getLangCode(activity)));
			}
		}
		return checkedStates;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Positions come from the adapter's list, which holds the order left by the last drop;
		// selections are written after them.
		savePositions();
		saveSelections();
	}

	private void savePositions() {
		ArrayList<Object> items = adapter.getList();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			saveItemPosition(item, i);
		}
	}

	private void saveSelections() {
		ArrayList<Object> items = adapter.getList();
		ArrayList<Boolean> checkedStates = adapter.getListChecked();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			// The bound check skips rows without a flag instead of reading past the end of the
			// flag list.
			if (i < checkedStates.size()) {
				boolean selected = checkedStates.get(i);
				saveItemSelection(item, selected);
			}
		}
	}

	/**
	 * Journals are keyed by id alone, categories by id plus the current language code, matching
	 * how computeCheckedStates reads their selections.
	 */
	private void saveItemPosition(Object item, int position) {
		if (item instanceof Journal) {
			Journal journal = (Journal) item;
			JournalManager.setJournalPosition(activity, journal.getId(),
					position);
		} else if (item instanceof Category) {
			Category category = (Category) item;
			JournalManager.setCategoryPosition(activity, category.getId(),
					LangManager.getLangCode(activity), position);
		}
	}

	private void saveItemSelection(Object item, boolean selected) {
		if (item instanceof Journal) {
			Journal journal = (Journal) item;
			JournalManager.setJournalSelection(activity, journal.getId(),
					selected);
		} else if (item instanceof Category) {
			Category category = (Category) item;
			JournalManager.setCategorySelection(activity, category.getId(),
					LangManager.getLangCode(activity), selected);
		}
	}

	/**
	 * Moves the checked flag along with the dragged row; a quick drag passes several rows in one
	 * step, which exchanging two flags would get wrong.
	 */
	private void moveChecked(int oldIndex, int newIndex) {
		// The flag is taken out and reinserted, so the ones in between shift by one; e.g. flags
		// A,B,C,D moved from 0 to 2 become B,C,A,D.
		adapter.getListChecked().add(newIndex, adapter.getListChecked().remove(oldIndex));
	}
}
