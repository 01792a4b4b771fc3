/*
 * Lists news articles, showing each article's header, publish date, optional photo and school
 * names. The selected district is fetched from Common when the adapter is built. Its
 * getShowSchoolsOnNews flag decides whether the schools line is filled or hidden. Photo paths are
 * turned into URLs by Common.getNewsImageUrl and loaded by Picasso as 72 by 72 centre-cropped
 * images. Rows reuse their views through a ViewHolder stored in the view's tag.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.NewsArticle;
import com.squareup.picasso.Picasso;

public class NewsListAdapter extends ArrayAdapter<NewsArticle> {
	private District mDistrict;
	private Context mContext;
	
	public NewsListAdapter(Context context) {
		super(context, 0);
		mContext = context;
		// The district is read once here and reused for every row this adapter binds.
		mDistrict = Common.getSelectedDistrict();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.news_list_item, parent, false);
		}

		NewsArticle news = getItem(position);

		ViewHolder holder = ViewHolder.getViewHolder(v);
        holder.setValues(news, mDistrict);
		return v;
	}

	private static class ViewHolder {
	    public TextView Title;
	    public TextView SubTitle;
	    public TextView Schools;
	    public ImageView Photo;
	    
	    public static ViewHolder getViewHolder(View v) {
            if (v.getTag() == null) {
                ViewHolder result = new ViewHolder();
                result.Title = v.findViewById(R.id.title);
                result.SubTitle = v.findViewById(R.id.subTitle);
                result.Schools = v.findViewById((R.id.schools));
                result.Photo = v.findViewById(R.id.news_image);
                v.setTag(result);
            }

            return (ViewHolder)v.getTag();
        }

        public void setValues(NewsArticle news, District district) {
            String imageUrl = news.getPhotoUrl();
            // A null or empty photo path removes the image from the layout. Any other path makes
            // the image visible again, since a reused row may have been hidden for an earlier
            // article.
            if(imageUrl == null || imageUrl.isEmpty()) {
                Photo.setVisibility(View.GONE);
            }
            else {
                Photo.setVisibility(View.VISIBLE);
                String url = Common.getNewsImageUrl(imageUrl);
                // Picasso scales the image until it fills the 72 by 72 box, then crops the
                // overflow. For example, a 144x96 photo becomes 108x72 and is trimmed to 72x72.
                // The placeholder shows while loading and on error.
                Picasso.get().load(url).resize(72, 72).centerCrop()
                        .error(R.drawable.news_placeholder)
                        .placeholder(R.drawable.news_placeholder)
                        .into(Photo);
            }
            Title.setText(news.getHeader());
            // The date text is built from Common.formatDate with a fixed prefix.
            SubTitle.setText("Published on " + Common.formatDate(news.getNewsDate()));

            // When the district turns off schools on news, the schools line is removed with GONE.
            if(district.getShowSchoolsOnNews()) {
                Schools.setText(news.getSchoolsString());
            } else {
                Schools.setVisibility(View.GONE);
            }
        }
	}
}
