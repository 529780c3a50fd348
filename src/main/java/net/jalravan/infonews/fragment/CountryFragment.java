/*
 * Shows one radio button per name in the countries string array, with ids starting at 1 in array
 * order. The button whose index matches the stored language code minus one starts checked.
 * Clicking a button stores that country id as the language code through LangManager. It then
 * resets the saved news position to 0 and returns to the home screen.
 */
package net.jalravan.infonews.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

import net.jalravan.infonews.R;
import net.jalravan.infonews.manager.LangManager;
import net.jalravan.infonews.manager.PremiumManager;
import net.jalravan.infonews.model.Country;
import net.jalravan.infonews.util.FontUtil;

public class CountryFragment extends InfonewsFragment {

	private ScrollView countryScrollView;
	private RadioGroup countryGroup;
	/**
	 * Index i holds the button for the country whose id is i + 1.
	 */
	private RadioButton[] countryButtons;

	private ArrayList<Country> countries;

	public static CountryFragment newInstance() {
		return new CountryFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_country;
	}

	@Override
	protected boolean getOptionsMenu() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The menu type is set before the base call, which invalidates the options menu.
		setMenuType(3);
		super.onActivityCreated(savedInstanceState);
		bindViews();
		PremiumManager.isPremiumVersion(getSuperActivity());
		countries = loadCountries();
		populateCountries();
	}

	private void bindViews() {
		countryScrollView = (ScrollView) getView().findViewById(
				R.id.countryScrollView);

		countryGroup = (RadioGroup) getView().findViewById(
				R.id.radioGroupCountry);
	}

	private ArrayList<Country> loadCountries() {
		ArrayList<Country> countryList = new ArrayList<Country>();
		String[] countryNames = getSuperActivity().getResources()
				.getStringArray(R.array.countries);

		for (int i = 0; i < countryNames.length; i++) {
			// Ids are 1-based and line up with the language codes read in populateCountries.
			countryList.add(new Country(i + 1, countryNames[i]));
		}

		return countryList;
	}

	private void populateCountries() {
		countryButtons = new RadioButton[countries.size()];

		for (int i = 0; i < countries.size(); i++) {
			Country currItem = countries.get(i);
			// The buttons are created in code and added to countryGroup, which keeps at most one
			// of them checked.
			countryButtons[i] = new RadioButton(getSuperActivity());
			countryButtons[i].setText(currItem.getName());
			FontUtil.setFontApp(getSuperActivity(), countryButtons[i]);

			final int countryId = currItem.getId();
			// A click listener is used rather than a checked-change listener, so the setChecked
			// call below does not change the language or navigate.
			countryButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LangManager.setLangFromCode(getSuperActivity(),
							countryId);
					resetToHome();
				}
			});

			countryGroup.addView(countryButtons[i]);
		}

		int currentCountry = LangManager.getLangCode(getSuperActivity());
		// The language code must be between 1 and the number of countries; a code of 2 checks
		// countryButtons[1].
		countryButtons[currentCountry - 1].setChecked(true);
	}

	private void resetToHome() {
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"NewsStorage", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Zeroing news_position in the NewsStorage preferences means the home screen starts from
		// its first item under the new language. commit writes this synchronously before
		// navigation.
		editor.putInt("news_position", 0);
		editor.commit();

		getSuperActivity().getNavigationDrawer().resetAllItemChecked();
		getSuperActivity().getNavigationDrawer()
				.setItemChecked(1);
		getSuperActivity().toHome(true);
	}

	@Override
	protected int getMenuTypePosition() {
		// The base onAttach passes this value to the activity's onSectionAttached.
		return 3;
	}
}
