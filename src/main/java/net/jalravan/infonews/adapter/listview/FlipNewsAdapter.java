/*
 * Binds a list of News items to rows built from line_flip_news, caching each row's views in a
 * holder stored as the view's tag. Each row shows the title, the description, the age of the item
 * as text and an image loaded through the activity's Volley ImageLoader. The image view's tag
 * records the URL last bound to it. A recycled row showing the same URL is not reloaded, and a
 * late response for an old URL does not overwrite the current picture. Tapping a row passes the
 * item's URL to the activity's toNews.
 */
package net.jalravan.infonews.adapter.listview;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.DateUtil;
import net.jalravan.infonews.util.FontUtil;

public class FlipNewsAdapter extends BaseAdapter {
	
	public static final String TAG = "FlipNewsAdapter";

	private LayoutInflater inflater;
	private ArrayList<News> newsList = new ArrayList<News>();
	private InfonewsActivity activity;
	private ImageLoader imageLoader;
	
	public FlipNewsAdapter(InfonewsActivity activity, ArrayList<News> list) {
		this.inflater = LayoutInflater.from(activity);
		// The caller's list is kept by reference, so the adapter reads whatever that list holds
		// when it binds a row.
		this.newsList = list;
		this.activity = activity;
		this.imageLoader = activity.getImageLoader();
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public News getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FlipNewsViewHolder holder;
		// A row is inflated once; later binds reuse the holder saved in the tag, which avoids
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.line_flip_news, parent, false);
			holder = new FlipNewsViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.line_flip_progress_bar);
			holder.title = (TextView) convertView.findViewById(R.id.line_flip_title);
			holder.date = (TextView) convertView.findViewById(R.id.line_flip_date);
			holder.description = (TextView) convertView.findViewById(R.id.line_flip_description);
			holder.image = (ImageView) convertView.findViewById(R.id.line_flip_image);
			convertView.setTag(holder);
		} else {
			holder = (FlipNewsViewHolder) convertView.getTag();
		}
		
		News news = newsList.get(position);
		if(news != null) {
			holder.title.setText(news.getTitle());
			holder.description.setText(news.getDescription());
			// A null date shows as empty text, so a recycled row does not keep the previous date.
			if(news.getDate() != null) {
				holder.date.setText(formatDate(news.getDate()));
			} else {
				holder.date.setText("");
			}
			final String imageUrl = news.getImage();
			// The old URL is read before the tag is overwritten. Example: a row recycled from URL
			// A to URL A skips the load, while a row recycled from A to B starts a new one.
			String oldImageUrl = (String) holder.image.getTag();
			holder.image.setTag(imageUrl);
			// With a null image URL nothing is loaded, the row shows the layout's placeholder
			// instead of the previous item's picture, and the tag is set to null, so the next real
			// URL will load.
			if(news.getImage() == null) {
				holder.image.setImageResource(R.drawable.globe);
				holder.image.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else if(!imageUrl.equals(oldImageUrl)) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				// The view's current width and height are passed as the largest size to decode the
				// image to.
				imageLoader.get(news.getImage(), new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the progress bar and the image are both hidden, so the row
						// shows no picture.
						holder.progressBar.setVisibility(View.GONE);
						holder.image.setVisibility(View.GONE);
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
						// An image not yet cached first comes back at once without a bitmap; the
						// progress bar stays until the downloaded one arrives.
						if(container != null && container.getBitmap() != null) {
							// The row may have been bound to another URL while this image was
							// loading. The bitmap is applied only if the tag still holds this URL.
							if(imageUrl.equals(holder.image.getTag())) {
								holder.image.setImageBitmap(container.getBitmap());
							}
							holder.progressBar.setVisibility(View.GONE);
							holder.image.setVisibility(View.VISIBLE);
						}
					}
				}, holder.image.getWidth(), holder.image.getHeight());
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up when the tap happens, so the URL comes from whatever
					// sits at this position at that moment.
					activity.toNews(newsList.get(position).getUrl());
				}
			});

			FontUtil.setFontAppBold(activity, holder.title);
			FontUtil.setFontApp(activity, holder.description);
			FontUtil.setFontDate(activity, holder.date);
		}
		
		return convertView;
	}
	
	/**
	 * Picks the largest unit with a nonzero count, in the order week, day, hour, minute, second,
	 * and formats it; if all are zero it uses the "now" string. Example: week 0, day 2, hour 5
	 * gives the day string with 2. All five keys must be in the map, because get returns a Long
	 * that is unboxed for the comparison.
	 */
	private String formatDate(Calendar createdAt) 
	{
		Calendar now = Calendar.getInstance();
		HashMap<String, Long> dates = DateUtil.getDateIntervals(createdAt.getTime(), now.getTime());

		Resources res = activity.getResources();

		String date = res.getString(R.string.list_news_interval_now);
		
		if (dates.get("week") > 0)
			date = res.getString(R.string.list_news_interval_week, dates.get("week"));
		else if (dates.get("day") > 0)
			date = res.getString(R.string.list_news_interval_day, dates.get("day"));
		else if (dates.get("hour") > 0)
			date = res.getString(R.string.list_news_interval_hour, dates.get("hour"));
		else if (dates.get("minute") > 0)
			date = res.getString(R.string.list_news_interval_minute, dates.get("minute"));
		else if (dates.get("second") > 0)
			date = res.getString(R.string.list_news_interval_second, dates.get("second"));

		return date;
	}
	
	/**
	 * Holds one row's views so getView can rebind a recycled row without looking them up again.
	 */
	class FlipNewsViewHolder {
		TextView title;
		TextView date;
		TextView description;
		ImageView image;
		ProgressBar progressBar;
	}
}
