/*
 * Shows a single News item with its image, title, description and relative date. The item arrives
 * in the fragment arguments under news_key. onCreate reads it from the arguments on first creation
 * and from the saved state after recreation. onSaveInstanceState writes it back under the same
 * key, so both paths find it. The read-article button hands the item's URL to the activity's
 * toNews, and the share button hands it to toShare.
 */
package net.jalravan.infonews.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.FloatingActionButton;
import com.squareup.picasso.Picasso;

import net.jalravan.infonews.R;
import net.jalravan.infonews.model.News;
import net.jalravan.infonews.util.CalendarUtil;

public class DetailFragment extends InfonewsFragment {

    private TextView dateView;
    private TextView descriptionView;
    private TextView titleView;
    private Button newsButton;
    private ImageView imageView;
    private FloatingActionButton shareButton;
    private News news;

    public static DetailFragment newInstance(News news) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        // putSerializable needs News to be Serializable; onCreate and onSaveInstanceState use the
        // same key.
        args.putSerializable("news_key", news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_article;
    }

    @Override
    protected boolean getOptionsMenu() {
        return false;
    }

    @Override
    protected int getMenuTypePosition() {
        // Zero makes the base onAttach skip onSectionAttached, so opening a detail does not change
        // the drawer section.
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            news = (News) getArguments().getSerializable("news_key");
        } else {
            // After recreation the saved state is read, which holds the value stored in
            // onSaveInstanceState.
            news = (News) savedInstanceState.getSerializable("news_key");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("news_key", news);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateView = (TextView) getView().findViewById(R.id.fragment_detail_date);
        descriptionView = (TextView) getView().findViewById(R.id.fragment_detail_desc);
        titleView = (TextView) getView().findViewById(R.id.fragment_detail_title);
        newsButton = (Button) getView().findViewById(R.id.fragment_detail_button);
        imageView = (ImageView) getView().findViewById(R.id.fragment_detail_image);
        shareButton = (FloatingActionButton) getView().findViewById(R.id.fragment_detail_fab_share);

        // A null or empty image URL hides the image view. With GONE the view takes no space, so
        // the text moves up.
        if (news.getImage() == null || news.getImage().isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            // fit and centerInside scale the picture to fit inside the view's bounds without
            // cropping.
            Picasso.with(getActivity()).load(news.getImage()).fit().centerInside().into(imageView);
        }
        // A null title, description or date leaves whatever text the layout already holds.
        if (news.getTitle() != null) {
            titleView.setText(news.getTitle());
        }
        if (news.getDescription() != null) {
            descriptionView.setText(news.getDescription());
        }
        if (news.getDate() != null) {
            // The date is shown as a time difference from now, as formatted by CalendarUtil.
            dateView.setText(CalendarUtil.getTimeDifference(getActivity(), news.getDate()));
        }

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The URL is read when the button is clicked, from the news item kept in the
                // field.
                getSuperActivity().toNews(news.getUrl());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSuperActivity().toShare(news.getUrl());
            }
        });
    }

}
