/*
 * Feeds a RecyclerView with news rows of four view types: 3 for the first position (image-led
 * header row), 0 for a trailing loading row, 1 for a row with an image and 2 for a row without
 * one. onCreateViewHolder turns the type into a layout and holder class. onBindViewHolder sets the
 * title, click handlers and read or unread colours, then the description, date and image the type
 * calls for. A click opens the details screen through the activity, records the URL with
 * ReadNewsManager and rebinds the row, so read state comes from ReadNewsManager on every bind.
 * currentPage is changed from outside via setCurrentPage.
 */
package net.jalravan.infonews.adapter.listview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.jalravan.infonews.R;
import net.jalravan.infonews.activity.InfonewsActivity;
import net.jalravan.infonews.manager.ReadNewsManager;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.CalendarUtil;
import net.jalravan.infonews.util.FontUtil;
import net.jalravan.infonews.util.NetworkUtil;

public class RecyclerNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InfonewsActivity activity;
    private List<News> newsList;

    private int pageCount;
    private int currentPage;
    private String sourceName;


    public RecyclerNewsAdapter(InfonewsActivity activity, ArrayList<News> newsList, int pageCount, int currentPage, String sourceName) {
        this.newsList = newsList;
        this.activity = activity;
        this.pageCount = pageCount;
        this.currentPage = currentPage;
        this.sourceName = sourceName;
    }


    @Override
    public int getItemCount() {
        return newsList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so position 0 is always type 3 even when it is also the last row.
        // Example: 6 items, currentPage 1 of 3, network up: position 5 gives 0 and position 2 with
        // an image gives 1.
        return (position == 0) ? 3 : (hasMorePages(position) ? 0 : (hasImage(position) ? 1 : 2));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = getLayoutForViewType(viewType);

        View view = inflater.inflate(layoutId, parent, false);

        // Types 1, 2 and 3 share ViewHolderNews; views missing from a layout stay null in it,
        // which is why dateView is null-checked later.
        return (viewType == 0) ? new RecyclerNewsAdapter.ViewHolderLoading(view) : new RecyclerNewsAdapter.ViewHolderNews(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the position at bind time rather than read from the
        // holder.
        int type = getItemViewType(position);
        News news = newsList.get(position);

        // Must return before the cast below, since a loading row's holder is not a ViewHolderNews.
        if (type == 0) return; // Loading progress bar at the end of list. Return.

        RecyclerNewsAdapter.ViewHolderNews holder = (RecyclerNewsAdapter.ViewHolderNews) viewHolder;
        Context context = holder.itemView.getContext();
        // Captured by the click listeners, so a click reports the position the row had when it was
        // last bound.
        int currentPosition = holder.getAdapterPosition();
        String newsUrl = news.getUrl();


        holder.titleView.setText(news.getTitle());
        setItemClickListener(holder.itemView, currentPosition, newsUrl);
        setItemClickListener(holder.rippleLayout, currentPosition, newsUrl);
        // Read items get the read colours and unread ones the row layout's, so a recycled holder
        // shows the state of the item it now holds.
        applyCachedStyle(context, holder, newsUrl);


        // The header row only gets its title and image; its description and date are not bound.
        if (type == 3) // First element in news list. Must show image.
            loadImage(holder, news);

        else if (type == 1) {
            bindDescription(context, holder, news);
            bindDate(context, holder, news);
            loadImage(holder, news);

        } else if (type == 2) {
            bindDescription(context, holder, news);
            bindDate(context, holder, news);
        }
    }


    private boolean hasMorePages(int position) {
        // All three must hold: with currentPage 2 and pageCount 2 no loading row is shown. The
        // loading row takes the position of the list's last element, so that element's news is not
        // drawn while it holds.
        return currentPage < pageCount && position == getItemCount() - 1 && NetworkUtil.isNetworkAvailable(activity); // Show progress bar only if network available.
    }


    private boolean hasImage(int position) {
        // Only null means no image: an empty string still gives type 1, and loadImage then hides
        // the view.
        return newsList.get(position).getImage() != null;
    }


    private int getLayoutForViewType(int type) {
        // Types 1 and 2 use the same row layout and differ only in what gets bound.
        return (type == 3) ? R.layout.line_first_news : ((type == 0) ? R.layout.line_loading : R.layout.line_news);
    }


    private void bindDescription(Context context, RecyclerNewsAdapter.ViewHolderNews holder, News news) {
        holder.descriptionView.setText(news.getDescription());

        // As in applyCachedStyle, read items get the read colour and unread ones the layout's.
        if (ReadNewsManager.isNewsCached(activity, news.getUrl())) {
            holder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.app_cached_text)); // Set color for cached item.
        } else
            holder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.app_text));
    }


    private void bindDate(Context context, RecyclerNewsAdapter.ViewHolderNews holder, News news) {
        // A missing date sets empty text, so a reused holder does not keep the previous row's
        // date.
        String time = news.getDate() != null ? CalendarUtil.getTimeDifference(context, news.getDate()) : "";
        holder.dateView.setText(time);
    }


    private void setItemClickListener(View view, final int position, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list and the position are passed, so the details screen can reach the
                // neighbouring items too.
                activity.toDetails(sourceName, newsList, position);
                // The item is opened first and only then marked as read; its row is then rebound
                // in the read colour.
                ReadNewsManager.addToCache(activity, url); // Add news to cache (show as read after that).
                // Triggers a rebind of this row, where applyCachedStyle and bindDescription now
                // find the URL marked as read.
                notifyItemChanged(position);
            }
        });
    }


    private void loadImage(RecyclerNewsAdapter.ViewHolderNews holder, News news) {
        // Clears the bitmap first so a reused holder does not show the previous row's picture
        // while Picasso loads.
        holder.imageView.setImageBitmap(null);

        String url = news.getImage();

        if (!TextUtils.isEmpty(url)) {
            // The globe drawable shows until the download finishes; fit and centerCrop scale the
            // picture to the view's bounds.
            Picasso.with(activity).load(url).placeholder(R.drawable.globe).fit().centerCrop().into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE); // Show image placeholder.

        } else
            holder.imageView.setVisibility(View.GONE); // News has no image. Hide image placeholder.
    }


    private void applyCachedStyle(Context context, RecyclerNewsAdapter.ViewHolderNews holder, String url) {
        if (ReadNewsManager.isNewsCached(activity, url)) { // News is in cache. It means it's been already read by user.
            int cachedColor = ContextCompat.getColor(context, R.color.app_cached_text); // Color from resource.
            int cachedDateColor = ContextCompat.getColor(context, R.color.app_cached_date_text); // Date color from resource.

            holder.titleView.setTextColor(cachedColor); // Set color for cached item.

            if (holder.dateView != null)
                holder.dateView.setTextColor(cachedDateColor);

        } else { // Unread: the colours the row layouts give (white title on the first row's image).
            // holder.getItemViewType() is the type the holder was created for, so the header row
            // gets its own title colour.
            holder.titleView.setTextColor(ContextCompat.getColor(context, holder.getItemViewType() == 3 ? R.color.app_tab_selected_text : R.color.app_text));

            if (holder.dateView != null)
                holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.app_date_text));
        }
    }


    /**
     * Nothing is redrawn here; the new page only changes whether the last row is a loading row at
     * its next bind.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
    }


    /**
     * Looks up every view once when the holder is made; for ids the inflated layout lacks, the
     * field stays null.
     */
    public static class ViewHolderNews extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        TextView dateView;
        ImageView imageView;
        MaterialRippleLayout rippleLayout;
        /**
         * Hides the base class's public itemView field with the same view.
         */
        View itemView;


        public ViewHolderNews(View itemView) {
            super(itemView);
            this.itemView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.lblNewsTitle);
            dateView = (TextView) itemView.findViewById(R.id.lblNewsDate);
            descriptionView = (TextView) itemView.findViewById(R.id.lblNewsDescription);
            imageView = (ImageView) itemView.findViewById(R.id.image_news);
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.ripple);

            Context context = itemView.getContext();

            // Fonts are set only when all three text views exist in the inflated layout.
            if ((context != null) && (titleView != null) && (descriptionView != null) && (dateView != null)) {
                FontUtil.setFontAppBold(context, titleView);
                FontUtil.setFontApp(context, descriptionView);
                FontUtil.setFontDate(context, dateView);
            }
        }
    }


    /**
     * The loading row is never bound, so it keeps no view references.
     */
    public static class ViewHolderLoading extends RecyclerView.ViewHolder {

        public ViewHolderLoading(View itemView) {
            super(itemView);
        }
    }
}
