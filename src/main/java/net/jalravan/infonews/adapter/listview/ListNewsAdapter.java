/*
 * Binds News items to three kinds of row. Position 0 uses line_first_news. The last position
 * becomes a loading row while pages remain and the network is up. Every other position uses
 * line_news. Rows are inflated fresh on every call, and images load through Picasso with a globe
 * placeholder. A normal row starts with its description at two lines and an arrow that tapping
 * toggles to fifteen lines and back, with the arrow's tag holding the state. A layout listener
 * hides the arrow when the description fills exactly two lines with no ellipsis. setCurrentPage
 * updates the page that decides whether the loading row is shown.
 */
package net.jalravan.infonews.adapter.listview;

import android.content.res.Resources;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.DateUtil;
import net.jalravan.infonews.util.FontUtil;
import net.jalravan.infonews.util.NetworkUtil;

public class ListNewsAdapter extends BaseAdapter {
	
	public static final String TAG = "ListNewsAdapter";

	/**
	 * Android requires view types from 0 up to getViewTypeCount() - 1, here 0, 1 and 2.
	 */
	public static int VIEW_ROW_LOADING = 0;
	public static int VIEW_ROW_NORMAL = 1;
	public static int VIEW_ROW_FIRST = 2;
	
	private LayoutInflater inflater;
	private ArrayList<News> newsList = new ArrayList<News>();
	private ImageLoader imageLoader;
	private InfonewsActivity activity;
	/**
	 * The loading row is shown only while currentPage is below pageCount.
	 */
	private int pageCount;
	private int currentPage;
	/**
	 * Only stored and returned by isScrolling and setScrolling within this code.
	 */
	private boolean scrolling;
	
	public ListNewsAdapter(InfonewsActivity activity, ArrayList<News> list, int pageCount, int currentPage) {
		super();

		this.inflater = LayoutInflater.from(activity);
		// The caller's list is kept by reference, so the adapter reads whatever that list holds
		// when it binds a row.
		this.newsList = list;
		this.activity = activity;
		this.pageCount = pageCount;
		this.currentPage = currentPage;
		this.imageLoader = activity.getImageLoader();
		this.scrolling = false;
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
		return position;
	}	
	
	@Override
	public int getViewTypeCount() {
		// loading, normal and first rows
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Position 0 is checked first, so a list with one item never shows the loading row,
		// whatever the page count.
		if(position == 0) {
			return VIEW_ROW_FIRST;
		}
		
		// Example: 20 items, page 1 of 3 and the network up make position 19 a loading row, so the
		// item at that position is not drawn. The network is checked on each call, so the row's
		// type can change between binds.
		if(currentPage < pageCount && position == getCount() - 1 && NetworkUtil.isNetworkAvailable(activity)) {
			return VIEW_ROW_LOADING;
		}
		
		return VIEW_ROW_NORMAL;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		if(type == VIEW_ROW_LOADING) {
			// The loading row is inflated anew each time and convertView is ignored.
			return inflater.inflate(R.layout.line_loading, parent, false);
		}
		
		else if(type == VIEW_ROW_FIRST) {
			
			// convertView is always replaced by a new row, so no holder is kept in a tag.
			convertView = inflater.inflate(R.layout.line_first_news, parent, false);
			
			final ListNewsViewHolder holder = new ListNewsViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.line_news_progress_bar);
			holder.title = (TextView) convertView.findViewById(R.id.lblNewsTitle);
			holder.date = (TextView) convertView.findViewById(R.id.lblNewsDate);
			holder.image = (ImageView) convertView.findViewById(R.id.image_news);
			holder.description = (TextView) convertView.findViewById(R.id.lblNewsDescription);
			holder.arrow = (ImageView) convertView.findViewById(R.id.line_news_arrow);
			
			News news = newsList.get(position);
			if(news != null) {
				if(news.getTitle() != null) {
					holder.title.setText(news.getTitle());
				}
				// line_first_news holds only the image and the title, so its missing description,
				// date and arrow views are skipped.
				if(news.getDescription() != null && holder.description != null) {
					holder.description.setText(news.getDescription());
				}
				if(news.getDate() != null && holder.date != null) {
					holder.date.setText(formatDate(news.getDate()));
				}
				if(news.getImage() != null) {
					// The old bitmap is cleared so the placeholder shows until Picasso loads the
					// image; fit() scales it to the view's measured size.
					holder.image.setImageBitmap(null);
					Picasso.with(activity).load(news.getImage())
							.placeholder(R.drawable.globe)
							.fit()
							.into(holder.image);
					// The image is made visible only when the item has an image URL; otherwise it
					// keeps the visibility set in the layout.
					holder.image.setVisibility(View.VISIBLE);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.toNews(newsList.get(position).getUrl());
					}
				});

				FontUtil.setFontAppBold(activity, holder.title);
				// The fonts and the arrow check run only when the description, the date and the
				// arrow are all found in the row.
				if(holder.description != null && holder.date != null && holder.arrow != null) {
					FontUtil.setFontApp(activity, holder.description);
					FontUtil.setFontDate(activity, holder.date);

					// hide the arrow when the description fits in two lines without ellipsis
					holder.description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Layout layout = holder.description.getLayout();
							if(layout != null) {
								// Decided once the text is laid out; the listener then goes, so rows
								// bound later do not pile up listeners.
								holder.description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								int lines = layout.getLineCount();
								if(lines > 0) {
									// Only the last line's ellipsis is checked. Example: 2 lines
									// with no ellipsis hides the arrow, while 1 line or 2 lines
									// cut short both keep it.
									int ellipsisCount = layout.getEllipsisCount(lines - 1);
									if(ellipsisCount == 0 && lines == 2) {
										holder.arrow.setVisibility(View.GONE);
									}
								}
							}
						}
					});
				}
			}
		}
		
		// NORMAL VIEW
		else if(type == VIEW_ROW_NORMAL) {
			
			// A fresh line_news row is inflated on each bind, as for the first row.
			convertView = inflater.inflate(R.layout.line_news, parent, false);
			
			final ListNewsViewHolder holder = new ListNewsViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.line_news_progress_bar);
			holder.title = (TextView) convertView.findViewById(R.id.lblNewsTitle);
			holder.date = (TextView) convertView.findViewById(R.id.lblNewsDate);
			holder.description = (TextView) convertView.findViewById(R.id.lblNewsDescription);
			holder.image = (ImageView) convertView.findViewById(R.id.image_news);
			holder.arrow = (ImageView) convertView.findViewById(R.id.line_news_arrow);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.line_news_layout);
			
			News news = newsList.get(position);
			if(news != null) {
				if(news.getTitle() != null) {
					holder.title.setText(news.getTitle());
				}
				if(news.getDescription() != null) {
					holder.description.setText(news.getDescription());
				}
				if(news.getDate() != null) {
					holder.date.setText(formatDate(news.getDate()));
				}
				if(news.getImage() != null) {
					holder.image.setImageBitmap(null);
					Picasso.with(activity).load(news.getImage()
							)
							.placeholder(R.drawable.globe)
							.fit()
							.into(holder.image);
					holder.image.setVisibility(View.VISIBLE);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.toNews(newsList.get(position).getUrl());
					}
				});
				
				// The arrow's tag holds the expanded state. Example: "arrowdown" opens the
				// description to 15 lines and shows the up arrow, and "arrowup" collapses it back
				// to 2.
				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is set during binding below, before any tap can happen, so
						// getTag is not null here.
						if(holder.arrow.getTag().equals("arrowdown")) {
							holder.description.setMaxLines(15);
							holder.arrow.setImageResource(R.drawable.arrow_up);
							holder.arrow.setTag("arrowup");
						}
						else if(holder.arrow.getTag().equals("arrowup")) {
							holder.description.setMaxLines(2);
							holder.arrow.setImageResource(R.drawable.arrow_down);
							holder.arrow.setTag("arrowdown");
						}
					}
				});
				
				// Every bind starts collapsed at two lines, which the layout check below relies on
				// when it counts the lines.
				holder.description.setMaxLines(2);
				holder.arrow.setImageResource(R.drawable.arrow_down);
				holder.arrow.setTag("arrowdown");

				FontUtil.setFontAppBold(activity, holder.title);
				FontUtil.setFontApp(activity, holder.description);
				FontUtil.setFontDate(activity, holder.date);
				
				// hide the arrow when the description fits in two lines without ellipsis
				holder.description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Layout layout = holder.description.getLayout();
						if(layout != null) {
							holder.description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int lines = layout.getLineCount();
							if(lines > 0) {
								int ellipsisCount = layout.getEllipsisCount(lines - 1);
								if(ellipsisCount == 0 && lines == 2) {
									holder.arrow.setVisibility(View.GONE);
								}
							}
						}
					}
				});
			}
		}
		
		return convertView;
	}
	
	/**
	 * Works like the date formatting in FlipNewsAdapter, except that more than 31 weeks gives an
	 * empty string. Example: 40 weeks gives "", 3 weeks gives the week string with 3, and all
	 * zeros give the "now" string. All five keys must be in the map, because each Long is unboxed
	 * for the comparison.
	 */
	private String formatDate(Calendar date) 
	{
		Calendar now = Calendar.getInstance();
		HashMap<String, Long> dates = DateUtil.getDateIntervals(date.getTime(), now.getTime());

		Resources res = activity.getResources();

		String formattedDate = res.getString(R.string.list_news_interval_now);
		if (dates.get("week") > 31){
			formattedDate = "";
		} else {
			if(dates.get("week") > 0){
				formattedDate = res.getString(R.string.list_news_interval_week, dates.get("week"));
			}
			else if(dates.get("day") > 0){
				formattedDate = res.getString(R.string.list_news_interval_day, dates.get("day"));
			}
			else if(dates.get("hour") > 0){
				formattedDate = res.getString(R.string.list_news_interval_hour, dates.get("hour"));
			}
			else if(dates.get("minute") > 0){
				formattedDate = res.getString(R.string.list_news_interval_minute, dates.get("minute"));
			}
			else if(dates.get("second") > 0){
				formattedDate = res.getString(R.string.list_news_interval_second, dates.get("second"));
			}
		}

		return formattedDate;
	}
	
	public void setCurrentPage(int page) {
		// Takes effect the next time getItemViewType runs; the adapter does not refresh itself
		// here.
		this.currentPage = page;
	}
	
	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	class ListNewsViewHolder {
		ImageView image;
		TextView title;
		TextView date;
		TextView description;
		ProgressBar progressBar;
		ImageView arrow;
		RelativeLayout layout;
	}
}
