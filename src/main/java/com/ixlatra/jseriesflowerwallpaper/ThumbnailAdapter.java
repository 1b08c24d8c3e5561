/*
 * Binds an array of drawable resource ids to a RecyclerView, one ImageView per entry, and reports
 * the adapter position of a tapped thumbnail to a ThumbnailClickListener.
 */
package com.ixlatra.jseriesflowerwallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Adapter that shows an array of thumbnail drawable resources.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter {
	protected Context mContext;
	int[] mThumbnailList;
	ThumbnailClickListener listener;

	public ThumbnailAdapter(Context context, int[] thumbnailList, ThumbnailClickListener thumbnailClickListener) {
		mContext = context;
		mThumbnailList = thumbnailList;
		listener= thumbnailClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row layout must contain img_thumbnail, which the view holder looks up and wires for
		// clicks.
		return new ThumbnailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.thumbnail_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ThumbnailViewHolder) {
			ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
			// The position indexes the array directly, so the item count must equal its length.
			viewHolder.imgThumbnail.setImageResource(mThumbnailList[position]);
		}

	}

	@Override
	public int getItemCount() {
		return mThumbnailList.length;
	}

	public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgThumbnail;

		public ThumbnailViewHolder(View view) {
			super(view);
			imgThumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
			imgThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getAdapterPosition is read at click time, so it follows moves in the list;
					// it is RecyclerView.NO_POSITION (-1) when the holder is not bound, and that
					// value is passed on as is.
					listener.onThumbnailClick(getAdapterPosition());
				}
			});

		}

	}

	/**
	 * The interface that receives Thumbnail clicks.
	 */
	public interface ThumbnailClickListener {
		public void onThumbnailClick(int position);
	}


}
