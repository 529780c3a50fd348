/*
 * Orders news newest first by comparing the right date to the left one; when either date is null
 * the pair counts as equal.
 */
package net.jalravan.infonews.model.comparator;

import java.util.Comparator;

import net.jalravan.infonews.model.News;

public class NewsComparator {

    public static Comparator<News> COMPARE_BY_DATE = new Comparator<News>()
    {
        @Override
        public int compare(News lhs, News rhs)
        {
            if(lhs.getDate() == null || rhs.getDate() == null)
                return 0;
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };
}
