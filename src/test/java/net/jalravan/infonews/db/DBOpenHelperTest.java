/*
 * Builds the database from the assets through TestApp.create and checks each table against the
 * asset file it came from. lines() reads an asset line by line. idOf() turns a country or category
 * name into its 1-based position, which is the id the rows must point to. Journals, feeds and
 * cities are compared row by row in file order, feeds are checked against their journal, and the
 * stock index lookup is checked last.
 */
package net.jalravan.infonews.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jalravan.infonews.TestApp;
import net.jalravan.infonews.db.adapter.CityAdapter;
import net.jalravan.infonews.db.adapter.FeedAdapter;
import net.jalravan.infonews.db.adapter.IndexAdapter;
import net.jalravan.infonews.db.adapter.JournalAdapter;
import net.jalravan.infonews.manager.IndexManager;
import net.jalravan.infonews.model.City;
import net.jalravan.infonews.model.Feed;
import net.jalravan.infonews.model.Journal;

@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

    /**
     * The current test's application, used for the assets and for every adapter.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> lines(String asset) throws Exception {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) lines.add(line);
        return lines;
    }

    /**
     * Case-insensitive, 1-based, and -1 when absent: with France first and Brazil fourteenth,
     * idOf(countries, "france") is 1 and idOf(countries, "Brazil") is 14.
     */
    private int idOf(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) if (names.get(i).equalsIgnoreCase(name)) return i + 1;
        return -1;
    }

    @Test
    public void createsDatabaseFromAssetsWithIdsJoined() throws Exception {
        // Exactly messages 0 then 1 reach the handler, and create returns only once 1 is there.
        assertEquals(Arrays.asList(0, 1), TestApp.create(context));

        List<String> countries = lines("country.txt");
        List<String> categories = lines("category.txt");
        assertEquals(14, countries.size());
        assertEquals("France", countries.get(0));
        assertEquals("Brazil", countries.get(13));

        List<String> journalLines = lines("journal.txt");
        List<Journal> journals = new JournalAdapter(context).getAllJournals();
        assertEquals(journalLines.size(), journals.size());
        for (int i = 0; i < journals.size(); i++) {
            // A journal line is name;country.
            String[] line = journalLines.get(i).split(";");
            assertEquals(line[0], journals.get(i).getName());
            assertEquals(idOf(countries, line[1]), journals.get(i).getCountryId());
        }

        List<String> feedLines = lines("feed.txt");
        List<Feed> feeds = new FeedAdapter(context).getAllFeeds();
        assertEquals(feedLines.size(), feeds.size());
        for (int i = 0; i < feeds.size(); i++) {
            // A feed line is url;journal name;category;country.
            String[] line = feedLines.get(i).split(";");
            Feed feed = feeds.get(i);
            assertEquals(line[0], feed.getUrl());
            assertEquals(idOf(countries, line[3]), feed.getCountry());
            assertEquals(idOf(categories, line[2]), feed.getCategory());
            // Journal ids follow journal.txt order from 1, so id k sits at index k - 1.
            Journal journal = journals.get(feed.getJournal() - 1);
            assertEquals(line[1], journal.getName());
            assertEquals(feed.getCountry(), journal.getCountryId());
        }

        // every journal has its home feed (category 1) in its own country
        for (Journal journal : journals) {
            Feed home = new FeedAdapter(context).getHomeFeedWithJournal(journal.getId());
            // The journal's name is the failure message, naming the journal with no home feed.
            assertNotNull(journal.getName(), home);
            assertEquals(journal.getCountryId(), home.getCountry());
        }

        List<String> cityLines = lines("city.txt");
        List<City> cities = new CityAdapter(context).getAllCities();
        assertEquals(cityLines.size(), cities.size());
        for (int i = 0; i < cities.size(); i++) {
            // The second field of a city line is its country.
            assertEquals(idOf(countries, cityLines.get(i).split(";")[1]), cities.get(i).getCountryId());
        }

        assertEquals("^FCHI", new IndexAdapter(context).getIndexWithSymbol(IndexManager.CAC40).getSymbol());
    }
}
