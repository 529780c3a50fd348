/*
 * Builds a checklist of news categories from the categories string array, one inflated row per
 * name, with ids starting at 1 in array order. Each checkbox writes its state to the category
 * preferences through CategoryManager. An uncheck is kept only when CategoryManager.isTwoCategory
 * allows it; otherwise the box is checked again. onActivityCreated must build the rows before
 * restoreSelection, which indexes the checkbox array by category id. The validate button sends the
 * selection to analytics and returns to the home screen.
 */
package net.jalravan.infonews.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.db.adapter.CategoryAdapter;
import net.jalravan.infonews.manager.CategoryManager;
import net.jalravan.infonews.manager.PremiumManager;
import net.jalravan.infonews.model.Category;
import net.jalravan.infonews.util.FontUtil;
import net.jalravan.infonews.util.TrackerUtil;

public class CategoryFragment extends InfonewsFragment {

	private ScrollView categoryScrollView;
	private LinearLayout categoryLayout;
	/**
	 * Parallel to categories: index i holds the row and checkbox of the category whose id is i +
	 * 1.
	 */
	private LinearLayout[] categoryRows;
	private CheckBox[] categoryCheckBoxes;

	private ArrayList<Category> categories;
	private Button validateButton;

	private Tracker tracker;

	public static CategoryFragment newInstance() {
		return new CategoryFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_category;
	}

	@Override
	protected boolean getOptionsMenu() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The menu type is set before the base call, which then records the current activity and
		// invalidates the options menu.
		setMenuType(4);

		super.onActivityCreated(savedInstanceState);

		tracker = getSuperActivity().getTracker();
		bindViews();
		PremiumManager.isPremiumVersion(getSuperActivity());

		categories = loadCategories();
		populateCategories();
		restoreSelection();
		validateButton.setTypeface(FontUtil.getFontRobotoRegular(getActivity()));
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CategoryAdapter categoryAdapter
						= new CategoryAdapter(getSuperActivity());

				ArrayList<Category> categoryList = CategoryManager
						.getSelectedCategories(getSuperActivity());

				// The number of selected categories is sent as the value of one submit event.
				int size = categoryList.size();
				TrackerUtil.sendEventToAnalytics(tracker,
						"Catégories", "Submit", "Categories Taille", size);

				for (int i = 0; i < categoryList.size(); i++) {
					// Each selected id is looked up again through CategoryAdapter to get the name
					// sent with its own check event.
					Category category = categoryAdapter.getCategoryWithId(categoryList.get(i).getId());
					String name = category.getName();
					TrackerUtil.sendEventToAnalytics(tracker,
							"Catégories", "Check", name);
				}

				// The drawer selection is cleared before item 1 is checked, so only that item
				// stays marked.
				getSuperActivity().getNavigationDrawer().resetAllItemChecked();
				getSuperActivity().getNavigationDrawer().setItemChecked(1);
				getSuperActivity().toHome(true);
			}
		});
	}

	private void bindViews() {
		categoryScrollView = (ScrollView) getView().findViewById(
				R.id.categoryScrollView);

		categoryLayout = (LinearLayout) getView().findViewById(
				R.id.fragmentCategoryLayout);

		validateButton = (Button) getView().findViewById(
				R.id.fragmentCategoryValidate);
	}

	private ArrayList<Category> loadCategories() {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		String[] categoryNames = getSuperActivity().getResources()
				.getStringArray(R.array.categories);

		for (int i = 0; i < categoryNames.length; i++) {
			// Ids are 1-based, so the first name gets id 1 and checkbox index 0; restoreSelection
			// relies on this.
			categoryList.add(new Category(i + 1, categoryNames[i]));
		}
		return categoryList;
	}

	private void populateCategories() {
		categoryRows = new LinearLayout[categories.size()];
		categoryCheckBoxes = new CheckBox[categories.size()];

		for (int i = 0; i < categories.size(); i++) {
			categoryRows[i] = new LinearLayout(getSuperActivity());
			// Passing the new LinearLayout as root attaches the inflated row to it, so
			// findViewById on the row reaches its text, icon and checkbox.
			LayoutInflater.from(getSuperActivity()).inflate(
					R.layout.line_category, categoryRows[i]);

			Category currItem = categories.get(i);
			TextView text = (TextView) categoryRows[i]
					.findViewById(R.id.lineCategoryText);
			ImageView image = (ImageView) categoryRows[i]
					.findViewById(R.id.lineCategoryIcon);
			categoryCheckBoxes[i] = (CheckBox) categoryRows[i]
					.findViewById(R.id.lineCategoryCheck);
			text.setText(currItem.getName());
			FontUtil.setFontApp(getSuperActivity(), text);
			image.setImageResource(CategoryManager.getIconId(currItem.getId()));

			// Copied into finals so the listener can use this row's id and index after the loop
			// moves on.
			final int categoryId = currItem.getId();
			final int position = i;
			categoryCheckBoxes[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A check is always stored.
							if (isChecked) {
								CategoryManager.setCategoryPref(
										getSuperActivity(), categoryId, isChecked);
							} else {
								// An uncheck is stored only when isTwoCategory returns true.
								if (!isChecked
										&& CategoryManager
												.isTwoCategory(getSuperActivity())) {
									CategoryManager.setCategoryPref(
											getSuperActivity(), categoryId, isChecked);
								} else {
									// Otherwise the uncheck is undone. This fires the listener
									// again with isChecked true, which stores true for the same
									// id.
									categoryCheckBoxes[position]
											.setChecked(true);
								}
							}
						}
					});

			categoryLayout.addView(categoryRows[i]);
		}
	}

	private void restoreSelection() {
		if (CategoryManager.isOneCategory(getSuperActivity())) {
			ArrayList<Category> categoryList = CategoryManager
					.getSelectedCategories(getSuperActivity());

			for (int i = 0; i < categoryList.size(); i++) {
				Category item = categoryList.get(i);
				// A stored id maps to checkbox index id - 1, so id 3 checks the third box.
				// Checking the box fires its listener, which stores the preference again.
				categoryCheckBoxes[item.getId() - 1].setChecked(true);
			}
		} else {
			// When isOneCategory is false, category 1 is stored and its box is checked.
			CategoryManager.setCategoryPref(getSuperActivity(), 1, true);
			categoryCheckBoxes[0].setChecked(true);
		}
	}

	@Override
	protected int getMenuTypePosition() {
		// The base onAttach passes this value to the activity's onSectionAttached.
		return 4;
	}
}
