/*
 * Builds a scaled-down preview of a program's screen layout: the constructor inflates the root
 * view, then parses the program JSON and places one bordered, numbered box per region in an
 * AbsoluteLayout. Region positions and sizes are scaled from the program's own width and height to
 * the requested preview size. Only entries whose "from" value matches one of the two handled kinds
 * produce a box; any other entry is passed over.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.renlalio.model.AdcProgramInfo;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.main.R;

public class PreviewProgramLayout {

	AbsoluteLayout absoluteLayout = null;
	/**
	 * The view callers attach to show the preview; it is filled in during construction.
	 */
	public View mRootView;
	private Activity mActivity;

	public PreviewProgramLayout(Activity activity, String ProgramJson,
			int width, int height) {
		mActivity = activity;
		init(ProgramJson, width, height);
	}

	private void init(String json, int width, int height) {
		mRootView = View
				.inflate(mActivity, R.layout.preview_program_layout, null);
		absoluteLayout = (AbsoluteLayout) mRootView
				.findViewById(R.id.program_preview_layout);
		previewProgramLayout(json, width, height);
	}

	private void previewProgramLayout(String json, int defwidth, int defheight) {
		AdcProgramInfo APGI = JSON.parseObject(json, AdcProgramInfo.class);
		// Separate horizontal and vertical factors let the preview change aspect ratio; for
		// example, a 1920-wide program shown 480 wide gives scaleX 0.25.
		double scaleX = (double) defwidth / APGI.width;
		double scaleY = (double) defheight / APGI.height;
		for (int i = 0; i < APGI.datalist.size(); i++) {
			JSONObject oj = APGI.datalist.getJSONObject(i);
			// Both branches build the same box, so the two source kinds look identical in the
			// preview.
			if (oj.get("from").equals("wmp_video_img_edit")) {
				MixItem vi = JSON.parseObject(oj.toString(), MixItem.class);
				// Position is floored and size is ceiled so a box never comes out smaller than its
				// scaled area; at 0.25, x 101 becomes 25 and width 201 becomes 51.
				int x = (int) Math.floor(vi.x * scaleX);
				int y = (int) Math.floor(vi.y * scaleY);
				int width = (int) Math.ceil(vi.width * scaleX);
				int height = (int) Math.ceil(vi.height * scaleY);
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						width, height, x, y);
				TextView txtview = new TextView(mActivity.getBaseContext());
				txtview.setGravity(Gravity.CENTER);
				// The label number is the list index plus one, so entries that get no box still
				// use up a number.
				txtview.setText(mActivity.getString(R.string.screen) + (i + 1));
				txtview.setTextColor(Color.BLACK);
				txtview.setTextSize(20);
				txtview.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.border));
				absoluteLayout.addView(txtview, lp1);
			} else if (oj.get("from").equals("img_edit")) {
				MixItem vi = JSON.parseObject(oj.toString(), MixItem.class);
				int x = (int) Math.floor(vi.x * scaleX);
				int y = (int) Math.floor(vi.y * scaleY);
				int width = (int) Math.ceil(vi.width * scaleX);
				int height = (int) Math.ceil(vi.height * scaleY);
				AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
						width, height, x, y);
				TextView txtview = new TextView(mActivity.getBaseContext());
				txtview.setGravity(Gravity.CENTER);
				txtview.setText(mActivity.getString(R.string.screen) + (i + 1));
				txtview.setTextColor(Color.BLACK);
				txtview.setTextSize(20);
				txtview.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.border));
				absoluteLayout.addView(txtview, lp1);
			}
		}

	}
}
