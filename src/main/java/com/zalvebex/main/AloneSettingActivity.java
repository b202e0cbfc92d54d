/*
 * Settings screen with a scrollable row of menu buttons and left and right arrows, which swaps one
 * settings fragment at a time into the frame layout. onCreate first refills
 * CommonData.templatelist. A tap on a menu button or an arrow ends in showFragment, which marks
 * the chosen button as selected, records its position in iCurrent and replaces the fragment. Each
 * fragment gets mCallBackListener, so dismissing it runs the activity's back handling. The back or
 * escape key finishes the activity.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvebex.util.CommonData;

import java.io.File;
import java.util.Arrays;

public class AloneSettingActivity extends FragmentActivity implements View.OnClickListener
{
	// true 显示讲课
	public static boolean sShowTourGuide = false;
	public static boolean refreshView = false;
	
	// 左右箭头按钮
	private ImageView img_left,img_right;

	private View mRootLayout;
	// 菜单按钮容器
	private ViewGroup mMenuBtnLayout;

	
	private View mFrameLayout;
	// 在主屏上的当前焦点控件
	private View mCurrentFocus;
	// 当前选定的按钮
	private View mCurrentSelect;
	
	private View mSettingLayout;

	private BaseFragment mBaseFragment;
	/** 可移动的菜单按钮的滑动 */
	HorizontalScrollView scroll = null;
	/** 标记左右按钮当前的编号 */
	private int iCurrent = 0;
	/** 讲课需要显示的文本 */
	private TextView descriptionText;
	/** show tour guide */
	private Button nextBtn, quit_tour_guide;
	/** On the end of the tour Listener */
	private BaseFragment.OnTourGuideEndListener mOnTourGuideEndListener;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_standalone);
		// The templates the template page offers: the files in the template directory
		CommonData.templatelist.clear();
		String[] names = new File(CommonData.templateDir).list();
		if (names != null)
		{
			// Sorted so the list is in alphabetical order of file name; list() returns null when
			// the path is missing or is not a readable directory, which leaves templatelist empty.
			Arrays.sort(names);
			for (String name : names)
				CommonData.templatelist.add(CommonData.templateDir + File.separator + name);
		}

		// 初始化界面
		initview();
	}

	private void initview()
	{
		mRootLayout = findViewById(R.id.rootLayout);
		scroll = (HorizontalScrollView) findViewById(R.id.scroll);
		mMenuBtnLayout = (ViewGroup) findViewById(R.id.menuBtnLayout);
		mFrameLayout = findViewById(R.id.frameLayout);

		// 0，默认模板设置
		// 1，播放方式设置
		// 2，文本设置
		// 3，音效设置
		// 4，时间日期
		for (int i = 0, len = mMenuBtnLayout.getChildCount(); i < len; i++)
		{
			View btnView = mMenuBtnLayout.getChildAt(i);
			// Every child of the menu row shares the arrow listener, whose default branch passes
			// the tapped button to showFragment.
			btnView.setOnClickListener(mOnSettingClick);
		}

		// 默认显示模板设置界面
		iCurrent = 0;

		// 左右右移按钮事件
		img_right = (ImageView) findViewById(R.id.arrow_right);
		img_left = (ImageView) findViewById(R.id.arrow_left);
		img_right.setOnClickListener(mOnSettingClick);
		img_left.setOnClickListener(mOnSettingClick);

		// Shows the first menu child at start; showFragment chooses the fragment from the button's
		// id, not from its position in the row.
		refreshView(mMenuBtnLayout.getChildAt(iCurrent));
	}

	// 用户设置显示
	private BaseFragment.CallBackListener mCallBackListener = new BaseFragment.CallBackListener()
	{

		@Override
		public void onDismiss()
		{
			// A fragment's dismiss goes through the default back handling rather than through
			// onKeyDown.
			AloneSettingActivity.this.onBackPressed();
		}
	};

	private void refreshView(View v)
	{
		showFragment(v);
	}

	// 生成片段
	private void showFragment(View v)
	{
		int settingId = v.getId();
		// Tapping the button that is already selected returns early, so the current fragment is
		// not rebuilt.
		if ((mCurrentSelect != null) && (mCurrentSelect.getId() == settingId))
		{
			return; // no need to replace.
		}
		if (mCurrentSelect != null)
		{
			mCurrentSelect.setSelected(false);
		}
		mCurrentSelect = v;
		mCurrentSelect.setSelected(true);
		// iCurrent is set from the id, which assumes the buttons sit in the row in the order 0 to
		// 4 listed in initview, so the arrows continue from a button chosen by a direct tap. Any
		// id not listed below falls to the template fragment with iCurrent 0.
		switch (settingId)
		{
			// 播放方式设置
			case R.id.playSettingBtn:
			{
				iCurrent = 1;
				mBaseFragment = PlayOptionFragment.newInstance();
			}
			break;
			// 文字设置
			case R.id.textSettingBtn:
				iCurrent = 2;
				mBaseFragment = TextSettingFragment.newInstance();
			break;
			// 音效设置
			case R.id.musicSettingBtn:
				iCurrent = 3;
				mBaseFragment = MusicSignFragment.newInstance();
			break;

			// 时间日期
			case R.id.otherBtn:
				iCurrent = 4;
				mBaseFragment = DateTimeFragment.newInstance();
			break;
			
			default:
			{
				// 默认显示模板设置
				iCurrent = 0;
				mBaseFragment = TemplateSettingFragment.newInstance();
			}
			break;
		}
		mBaseFragment.setOnDismissListener(mCallBackListener);
		// replace removes the previous fragment from the frame; commit is asynchronous, so the new
		// fragment is attached after this method returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, mBaseFragment).commit();
	}

	// 左右按钮事件
	private View.OnClickListener mOnSettingClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.arrow_left:
				{
					// iCurrent is kept between 0 and the last child index by these bounds, so the
					// arrows reach every menu button.
					if (iCurrent > 0)
						iCurrent--;
					// 向左边移动
					scroll.arrowScroll(View.FOCUS_LEFT);
					// At either end iCurrent does not change, so this passes the button that is
					// already selected and showFragment returns early, although the scroll view
					// still moves its focus.
					refreshView(mMenuBtnLayout.getChildAt(iCurrent));
				}
				break;
				case R.id.arrow_right:
				{
					if (iCurrent < mMenuBtnLayout.getChildCount() - 1)
						iCurrent++;
					// 向右边移动
					scroll.arrowScroll(View.FOCUS_RIGHT);
					refreshView(mMenuBtnLayout.getChildAt(iCurrent));
				}
				break;

				default:
					// Direct taps on a menu button.
					showFragment(v);
				break;
			}
		}
	};


	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The first press of back or escape finishes the activity; other keys are reported as
		// unhandled without calling super.
		if (((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && event
				.getRepeatCount() == 0)) {
			finish();
			ret = true;
		}
		return ret;
	}

	private void doActivityResult(int retCode) {
	}


}
