/*
 * Builds the drawer's list and joins it to the activity's DrawerLayout and the action bar toggle.
 * The header takes position 0 and cannot be selected, so clicked positions match the activity's
 * switch in onNavigationDrawerItemSelected. setUp has to run after the activity's layout is set,
 * because it finds the drawer's view there; until it runs, drawerLayout is null, and selectItem
 * and isDrawerOpen check for that. Opening or closing the drawer invalidates the options menu, so
 * the activity rebuilds the menu and uses isDrawerOpen to decide on the title.
 */
package net.jalravan.infonews.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;

/**
 * The drawer's list of screens. Item 0 is the header, item 1 home, then sources, country,
 * categories, flip news and weather.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Written by SlidingNewsFragment once home has been shown; until then the drawer opens by
     * itself so the user learns of it.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    /**
     * True when the fragment is being recreated; setUp then leaves the drawer as it was instead of
     * opening it for a new user.
     */
    private boolean fromSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSavedInstanceState = savedInstanceState != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer adds the home button handling to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // The header reuses the line_feed row layout, recoloured on the app's dark primary
        // background.
        TextView header = (TextView) inflater.inflate(R.layout.line_feed, drawerListView, false);
        header.setText(R.string.app_name);
        header.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_background));
        header.setBackgroundResource(R.color.app_primary_dark);
        // Passing false for selectable means the header can't be clicked or checked, and it shifts
        // every adapter item up one position.
        drawerListView.addHeaderView(header, null, false);

        // The order of these strings sets each item's list position, 1 to 6, and so which screen
        // the activity opens for it.
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, new String[]{
                getString(R.string.menu_top_title),
                getString(R.string.menu_sources),
                getString(R.string.menu_country),
                getString(R.string.menu_categories),
                getString(R.string.menu_flip),
                getString(R.string.menu_widget_weather)}));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * Joins this fragment to the activity's drawer layout and the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId names this fragment's own view inside the activity; that view is the drawer
        // that gets opened and tested.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // isAdded guards against callbacks that arrive after the fragment has left its
                // activity, when getActivity would return null.
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };

        // A missing preference reads as false, so on a fresh install the drawer opens at launch.
        boolean userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Skipped on recreation, so a rotation does not reopen a drawer the user has already
        // closed.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            drawerLayout.openDrawer(fragmentContainerView);
        }

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState runs last so the home icon matches the drawer's state, including a drawer
        // opened just above.
        drawerToggle.syncState();
    }

    private void selectItem(int position) {
        // The item is checked before the drawer closes and before the activity is told, so the
        // highlight is right whichever screen then loads.
        setItemChecked(position);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((InfonewsActivity) getActivity()).onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        // False until setUp has set both the layout and the drawer view.
        return drawerLayout != null && fragmentContainerView != null
                && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void resetAllItemChecked() {
        drawerListView.clearChoices();
        // requestLayout makes the list redraw, so the cleared highlight disappears at once.
        drawerListView.requestLayout();
    }

    public void setItemChecked(int position) {
        drawerListView.setItemChecked(position, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True when the toggle handled the home button by opening or closing the drawer; other
        // items fall through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
