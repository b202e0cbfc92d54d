package com.zalvebex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LoadVideoCoverTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView mImageView;
	private Context ctx=null;
	private String mImageUrl;
	private long thumbNailsId;
	public LoadVideoCoverTask() {
		super();
	}
	public LoadVideoCoverTask(Context context,ImageView imageView) {
		super();
		this.ctx=context;
    	this.mImageView = imageView;
    }

	@Override
	protected Bitmap doInBackground(String... params) {
		// params[0] is the cache key and params[1] the thumbnail id as decimal text. Non-numeric
		// text throws NumberFormatException.
		mImageUrl = params[0];
		thumbNailsId=Integer.parseInt(params[1]);
		// The memory cache is checked first. Only a miss queries MediaStore, and a hit there is
		// cached.
		Bitmap imageBitma = CommonData.imageLoader.getBitmapFromMemoryCache(mImageUrl);
		if (imageBitma == null) {
			imageBitma = loadImage(mImageUrl,thumbNailsId);
		}
		return imageBitma;
	}
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
        	addImage(bitmap, 150, 96);
		}
		// The task is removed from the shared collection even when no bitmap was loaded.
		CommonData.taskCollection.remove(this);		
	}
	
	private Bitmap loadImage(String imageUrl,long id) {
		// An id below zero skips the MediaStore lookup and yields null.
		if(id>-1) {
			ContentResolver resolver = this.ctx.getContentResolver();
			Bitmap originWidrh = MediaStore.Video.Thumbnails.getThumbnail(resolver,thumbNailsId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			if(originWidrh != null) {
				CommonData.imageLoader.addBitmapToMemoryCache(imageUrl, originWidrh);
				return originWidrh;
			}
		}
		return  null;
	}
	private void addImage(Bitmap bitmap, int imageWidth, int imageHeight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		if (mImageView != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
	private String getImagePath(String imageUrl) {
		String imagePath = imageUrl;
		return imagePath;
	}
}
