/*
 * Lets the user pick a program template, preview it at the screen's shape, and send it out on
 * save. onCreateView wires the arrow buttons, a ViewPager of numbered titles, an orientation radio
 * group and the save and cancel buttons, then after a short delay measures the preview area and
 * fits the screen size into it. Selecting a page loads the template file at that index from
 * CommonData.templatelist into the json field and rebuilds the preview from it, and save wraps
 * that text and posts it to CommonData.handler. The test scaledWidth > scaledHeight stands for the
 * current orientation throughout, choosing which title count and which remembered page to use.
 */
package com.zalvebex.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.vs.components.PreviewProgramLayout;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.DisplayUtils;
import com.zalvebex.util.ProgramUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class TemplateSettingFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // 每项为 {x, y, 宽, 高}，均为相对屏幕的比例
    private static ProgramData[] PROGRAM_PORTRAIT = new ProgramData[]{
            new ProgramData(new float[][]{{0.0f, 0.0f, 1f, 1f}}),//1块

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.33333333f},
                    {0.0f, 0.33333333f, 1f, 0.66666666f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.66666666f},
                    {0.0f, 0.66666666f, 1f, 0.33333333f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.5f},
                    {0.0f, 0.5f, 1f, 0.5f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.33333333f},
                    {0.0f, 0.33333333f, 1f, 0.33333333f},
                    {0.0f, 0.66666666f, 1f, 0.33333333f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.66666666f},
                    {0.0f, 0.66666666f, 0.5f, 0.33333333f},
                    {0.5f, 0.66666666f, 0.5f, 0.33333333f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 1f, 0.33333333f},
                    {0.0f, 0.33333333f, 0.5f, 0.66666666f},
                    {0.5f, 0.33333333f, 0.5f, 0.66666666f,}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.5f, 0.33333333f},
                    {0.5f, 0f, 0.5f, 0.33333333f},
                    {0.0f, 0.33333333f, 1f, 0.66666666f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0, 1f, 0.5f},
                    {0.0f, 0.5f, 0.5f, 0.5f},
                    {0.5f, 0.5f, 0.5f, 0.5f}}),
            new ProgramData(new float[][]{
                    {0.0f, 0, 0.5f, 0.5f},
                    {0.5f, 0, 0.5f, 0.5f},
                    {0.0f, 0.5f, 1f, 0.5f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0, 1f, 0.25f},
                    {0.0f, 0.25f, 1f, 0.25f},
                    {0.0f, 0.5f, 1f, 0.25f},
                    {0.0f, 0.75f, 1f, 0.25f}
            }),

            new ProgramData(new float[][]{
                    {0.046296295f, 0.0359375f, 0.9074074f, 0.928125f},

            }, "18.jpg"),//背景图片

            new ProgramData("16.png", new float[][]{

                    {0.039814815f, 0.025520833f, 0.91944444f, 0.44739583f},
                    {0.039814815f, 0.5260417f, 0.91944444f, 0.44739583f},

            }),
            new ProgramData("20.png", new float[][]{
                    {0.050925925f, 0.044270832f, 0.8990741f, 0.28489584f},
                    {0.05277778f, 0.35833332f, 0.8972222f, 0.571875f},
            }),
            new ProgramData(new float[][]{
                    {0.048148148f, 0.036979165f, 0.43703705f, 0.44791666f},
                    {0.5148148f, 0.036979165f, 0.43703705f, 0.44791666f},
                    {0.07037037f, 0.51927084f, 0.85925925f, 0.4375f},

            }, "11.jpg"),
            new ProgramData(new float[][]{
                    {0.06481481f, 0.0515625f, 0.837963f, 0.60052085f},
                    {0.06481481f, 0.690625f, 0.40462962f, 0.2796875f},
                    {0.52962965f, 0.690625f, 0.40462962f, 0.2796875f}

            }, "12.jpg"),
            new ProgramData(new float[][]{
                    {0.06851852f, 0.031770833f, 0.86388886f, 0.3f},
                    {0.04074074f, 0.3859375f, 0.43611112f, 0.5734375f},
                    {0.5240741f, 0.3859375f, 0.43611112f, 0.5734375f},

            }, "13.jpg"),
            new ProgramData(new float[][]{
                    {0.055555556f, 0.039583333f, 0.41666666f, 0.2875f},
                    {0.52592593f, 0.039583333f, 0.41666666f, 0.2875f},
                    {0.055555556f, 0.36458334f, 0.88703704f, 0.60052085f},

            }, "14.jpg"),

            new ProgramData("17.png", new float[][]{

                    {0.035185184f, 0.034375f, 0.9305556f, 0.28333333f},
                    {0.035185184f, 0.353125f, 0.9305556f, 0.2828125f},
                    {0.035185184f, 0.67083335f, 0.9305556f, 0.28072917f},

            }),
            new ProgramData(new float[][]{
                    {0.044444446f, 0.028125f, 0.42777777f, 0.45416668f},
                    {0.525f, 0.028125f, 0.42777777f, 0.45416668f},
                    {0.044444446f, 0.51770836f, 0.42777777f, 0.45416668f},
                    {0.525f, 0.51770836f, 0.42777777f, 0.45416668f},
            }, "15.jpg"),

            new ProgramData(new float[][]{
                    {0.053703703f, 0.055208333f, 0.88796294f, 0.20677084f},
                    {0.053703703f, 0.28854167f, 0.88796294f, 0.20677084f},
                    {0.053703703f, 0.52239585f, 0.88796294f, 0.20729166f},
                    {0.053703703f, 0.75677085f, 0.88796294f, 0.20625f},
            }, "19.jpg"),


    };

    /**
     * Landscape counterpart of the portrait table, with the same {x, y, width, height} fractions,
     * but the plain layouts split along the width instead of the height. For example, the second
     * entry gives a left column 0.333 wide and a right column starting at x 0.333 that fills the
     * rest. Later entries pass an image name as background. refreshViewPager uses this table's
     * length when the fitted preview is wider than tall.
     */
    private static ProgramData[] PROGRAM_LANDSCAPE = new ProgramData[]{
            new ProgramData(new float[][]{{0.0f, 0.0f, 1f, 1f}}),//1块

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.33333333f, 1f},
                    {0.33333333f, 0f, 0.66666666f, 1f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.66666666f, 1f},
                    {0.66666666f, 0f, 0.33333333f, 1f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.5f, 1f},
                    {0.5f, 0f, 0.5f, 1f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.33333333f, 1f},
                    {0.33333333f, 0f, 0.33333333f, 1f},
                    {0.66666666f, 0f, 0.33333333f, 1f}
            }),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.66666666f, 1f},
                    {0.66666666f, 0f, 0.33333333f, 0.5f},
                    {0.66666666f, 0.5f, 0.33333333f, 0.5f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.33333333f, 1f},
                    {0.33333333f, 0f, 0.66666666f, 0.5f},
                    {0.33333333f, 0.5f, 0.66666666f, 0.5f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0f, 0.33333333f, 0.5f},
                    {0.0f, 0.5f, 0.33333333f, 0.5f},
                    {0.33333333f, 0f, 0.66666666f, 1f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0, 0.5f, 1f},
                    {0.5f, 0, 0.5f, 0.5f},
                    {0.5f, 0.5f, 0.5f, 0.5f}
                    }),
            new ProgramData(new float[][]{
                    {0.0f, 0, 0.5f, 0.5f},
                    {0.0f, 0.5f, 0.5f, 0.5f},
                    {0.5f, 0.0f, 0.5f, 1f}}),

            new ProgramData(new float[][]{
                    {0.0f, 0, 0.25f, 1f},
                    {0.25f, 0, 0.25f, 1f},
                    {0.5f, 0, 0.25f, 1f},
                    {0.75f, 0, 0.25f, 1f}
            }),


            new ProgramData(new float[][]{
                    {0.024479168f, 0.041666668f, 0.61041665f, 0.9175926f},
                    {0.675f, 0.04074074f, 0.30572918f, 0.91481483f},

            }, "01.jpg"),

            new ProgramData(new float[][]{
                    {0.034895834f, 0.046296295f, 0.45052084f, 0.9037037f},
                    {0.5239583f, 0.046296295f, 0.45052084f, 0.9037037f}
            }, "02.jpg"),

            new ProgramData(new float[][]{
                    {0.028125f, 0.06111111f, 0.29791668f, 0.87777776f},
                    {0.37135416f, 0.06111111f, 0.59010416f, 0.87777776f},

            }, "05.jpg"),

            new ProgramData(new float[][]{
                    {0.03125f, 0.05277778f, 0.32552084f, 0.8787037f},
                    {0.38854167f, 0.05277778f, 0.58489585f, 0.43148148f},
                    {0.38854167f, 0.51666665f, 0.58489585f, 0.43148148f},

            }, "03.jpg"),

            new ProgramData(new float[][]{
                    {0.029166667f, 0.04537037f, 0.290625f, 0.9074074f},
                    {0.35677084f, 0.04537037f, 0.29166666f, 0.9074074f},
                    {0.68333334f, 0.04537037f, 0.29166666f, 0.9074074f}
            }, "04.jpg"),

            new ProgramData(new float[][]{
                    {0.033333335f, 0.049074072f, 0.2890625f, 0.42685184f},
                    {0.033333335f, 0.5231481f, 0.2890625f, 0.42685184f},
                    {0.35520834f, 0.049074072f, 0.615625f, 0.8824074f},

            }, "06.jpg"),

            new ProgramData(new float[][]{
                    {0.024479168f, 0.043518517f, 0.61041665f, 0.9166667f},
                    {0.67604166f, 0.037962962f, 0.303125f, 0.43148148f},
                    {0.67604166f, 0.52685183f, 0.303125f, 0.4324074f},

            }, "07.jpg"),

            new ProgramData(new float[][]{
                    {0.04375f, 0.050925925f, 0.4265625f, 0.8851852f},
                    {0.5296875f, 0.053703703f, 0.421875f, 0.38981482f},
                    {0.5296875f, 0.52592593f, 0.421875f, 0.38981482f},

            }, "08.jpg"),

            new ProgramData(new float[][]{
                    {0.036458332f, 0.06574074f, 0.45104167f, 0.40462962f},
                    {0.036458332f, 0.52962965f, 0.45104167f, 0.40462962f},
                    {0.5234375f, 0.06851852f, 0.440625f, 0.8648148f}

            }, "10.jpg"),

            new ProgramData(new float[][]{
                    {0.027083334f, 0.041666668f, 0.45572916f, 0.43425927f},
                    {0.5161458f, 0.041666668f, 0.45572916f, 0.43425927f},
                    {0.027083334f, 0.5240741f, 0.45572916f, 0.43425927f},
                    {0.5161458f, 0.5240741f, 0.45572916f, 0.43425927f},

            }, "09.jpg"),

    };
    /**
     * Localized prefix for the page titles, read in onCreateView before refreshViewPager builds
     * names such as title + "1".
     */
    private String title;
    /**
     * Index of the selected page. The arrows move it, onPageSelected overwrites it, and
     * refreshPreview loads the template at this index.
     */
    private int currentPos;
    private ViewPager titleViewPager;
    /**
     * Title strings read by the adapter's instantiateItem. refreshViewPager rebuilds the list with
     * one entry per row of the table for the current orientation.
     */
    private List<String> mProgramNameList = new ArrayList<>();
    private DisplayMetrics realDisplayMetrics;
    /**
     * At first these hold the screen size divided by 10, used only to pick the starting
     * orientation. Once refreshSize runs they hold the screen size fitted into the preview area,
     * and comparing the two gives the orientation everywhere else.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Measured size of the preview layout, taken in the delayed task; both stay zero until then.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * The selected page is remembered separately for each orientation, so switching back restores
     * it.
     */
    private int mPortraitPosition;
    private int mLandscapePosition;
    /**
     * Positions that reset copies back into the two per-orientation slots.
     */
    private int mOriginalPosP;
    private int mOriginalPosL;
    private LinearLayout mPreviewLayout;
    private Properties mAloneManifestProperties;

    public static TemplateSettingFragment newInstance() {
        TemplateSettingFragment fragment = new TemplateSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds eight labels: the screen string with suffixes 1 to 4, then the music, text, signal
     * and other strings, in that order. Being static, it needs only a Resources object and no
     * fragment instance.
     */
    @NonNull
    public static String[] getStandAloneItemList(Resources resources) {
        String screen = resources.getString(R.string.screen);
        return new String[]{
                screen + "1",
                screen + "2",
                screen + "3",
                screen + "4",
                resources.getString(R.string.music),
                resources.getString(R.string.text),
                resources.getString(R.string.signal),
                resources.getString(R.string.other)
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_template_config, null);
        rootLayout.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page and stops at index 0; the page change then reaches
                // onPageSelected, which loads the preview.
                if (currentPos > 0) {
                    currentPos--;
                    titleViewPager.setCurrentItem(currentPos);
                }
            }
        });
        rootLayout.findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound comes from the template file list, matching the adapter's page
                // count rather than the title list.
                if (currentPos < CommonData.templatelist.size() - 1) {
                    currentPos++;
                    titleViewPager.setCurrentItem(currentPos);
                }
            }
        });
        rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("sss", "onFocusChange: ");
            }
        });

        rootLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only asks the listener to close; nothing is kept or sent.
                if (mCallBackListener != null) {
                    mCallBackListener.onDismiss();
                }
            }
        });
        rootLayout.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        titleViewPager = (ViewPager) rootLayout.findViewById(R.id.titleViewPager);
        // Keeps three pages on each side alive, so the shrunken neighbours drawn by the
        // transformer below stay on screen.
        titleViewPager.setOffscreenPageLimit(3); //预加载数量
        titleViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float pos) {
                // Shifts each page back toward the centre by 70% of its width per page of offset,
                // so the neighbours overlap the selected title.
                view.setTranslationX(-view.getMeasuredWidth() * pos * 0.7f); //重叠
                float scaleFactor;
                // Scale falls by a third per page of distance on either side. An offset of -1 or 1
                // gives about 0.67, and an offset of 2 gives 0.33, which the clamp raises to 0.5.
                // The same factor sets alpha, so distant titles fade.
                if (pos < 0) {
                    scaleFactor = pos / 3 + 1;
                } else {
                    scaleFactor = 1 - pos / 3;
                }
                scaleFactor = Math.max(scaleFactor, 0.5f);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(scaleFactor);
            }
        });
        titleViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows CommonData.templatelist while the text comes from
                // mProgramNameList, so each position must exist in both lists.
                return CommonData.templatelist.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setGravity(Gravity.CENTER);
                TextView textView = new TextView(getContext());
                textView.setTextSize(30);
                textView.setTextColor(Color.WHITE);
                // Tagging the text with its page index lets onClick jump to that page when a title
                // is tapped.
                textView.setTag(position);
                textView.setText(mProgramNameList.get(position));
                textView.setOnClickListener(TemplateSettingFragment.this);
                linearLayout.addView(textView);
                // The adapter adds the page itself and returns it as the key. isViewFromObject
                // compares that key by identity, and destroyItem removes it.
                container.addView(linearLayout);
                return linearLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        titleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selection in the slot for the orientation now shown, so
                // refreshViewPager can restore it after the orientation toggles.
                if (scaledWidth > scaledHeight) {
                    mLandscapePosition = position;
                } else {
                    mPortraitPosition = position;
                }
                currentPos = position;
                refreshPreview(currentPos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPreviewLayout = (LinearLayout) rootLayout.findViewById(R.id.previewLayout);
        RadioGroup orientationGroup = (RadioGroup) rootLayout.findViewById(R.id.orientationGroup);

        realDisplayMetrics = DisplayUtils.getRealDisplayMetrics(getContext());
        // Dividing by ten keeps the ratio, which is all the orientation test below reads; a square
        // screen counts as portrait. refreshSize later replaces both values.
        scaledWidth = realDisplayMetrics.widthPixels / 10;
        scaledHeight = realDisplayMetrics.heightPixels / 10;
        if (scaledWidth > scaledHeight) { //landscape
            orientationGroup.check(R.id.landscape_rb);
        } else {
            orientationGroup.check(R.id.portrait_rb);
        }
        // The listener is attached after the initial check, so setting the starting orientation
        // does not run onCheckedChanged before the preview area has been measured.
        orientationGroup.setOnCheckedChangeListener(this);

        title = getString(R.string.template_title);

        // Builds the titles now, while scaledWidth and scaledHeight still hold the tenth-size
        // screen values.
        refreshViewPager();


        // Measured sizes read zero before layout, so waiting 100 ms lets the preview area be
        // measured before the screen size is fitted into it. reset then reselects the stored page
        // for the orientation.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewWidth = mPreviewLayout.getMeasuredWidth();
                mPreviewHeight = mPreviewLayout.getMeasuredHeight();
                refreshSize(scaledWidth > scaledHeight);
                reset();
            }
        }, 100);
        return rootLayout;
    }

    // 根据当前预览宽高选择横屏或竖屏模板数量，重建标题列表
    private void refreshViewPager() {
        int size = 0;
        if (scaledWidth > scaledHeight) {
            size = PROGRAM_LANDSCAPE.length;
        } else {
            size = PROGRAM_PORTRAIT.length;
        }
        mProgramNameList.clear();
        for (int i = 0; i < size; i++) {
            mProgramNameList.add(title + (i + 1));
        }
        // Setting the same adapter again makes the ViewPager drop and recreate its pages, so they
        // pick up the new names and count.
        titleViewPager.setAdapter(titleViewPager.getAdapter());
        // Restores the page remembered for the orientation now shown. When it differs from the
        // current page, this fires onPageSelected and reloads the preview.
        titleViewPager.setCurrentItem(scaledWidth > scaledHeight ? mLandscapePosition : mPortraitPosition);
    }

    private void refreshSize(boolean land) {
        float realWidth;
        float realHeight;
        // Uses the real screen sides as they are when their orientation matches the requested one,
        // and swaps them otherwise. For example, a 1920x1080 screen asked for portrait becomes
        // 1080 wide and 1920 tall.
        if ((realDisplayMetrics.widthPixels > realDisplayMetrics.heightPixels) == land) {
            realWidth = realDisplayMetrics.widthPixels;
            realHeight = realDisplayMetrics.heightPixels;
        } else {
            realWidth = realDisplayMetrics.widthPixels;
            realHeight = realDisplayMetrics.heightPixels;
            float temp = realWidth;
            realWidth = realHeight;
            realHeight = temp;
        }

        // Takes the smaller ratio so the whole screen fits in the preview. For an 800x600 preview,
        // landscape 1920x1080 gives min(0.417, 0.556) = 0.417 and so 800x450. Portrait 1080x1920
        // gives min(0.741, 0.3125) = 0.3125 and so 337x600 after truncation. While the preview
        // sizes are still zero, both results are zero.
        float displayScale = Math.min(mPreviewWidth / realWidth, mPreviewHeight / realHeight);
        scaledWidth = (int) (realWidth * displayScale);
        scaledHeight = (int) (realHeight * displayScale);

        // Rebuilds the preview at the new size for the page that is still selected.
        refreshPreview(currentPos);
    }

    /**
     * Text of the template last loaded by refreshPreview. save sends it, and an empty value makes
     * save do nothing.
     */
    private String json = "";

    private void save() {
        // Nothing is sent when no template text has been loaded.
        if (!json.equals("")) {
            //usb参数发送
            if (CommonData.is_subscreen_mode == 1) {
                Toast.makeText(getContext(), R.string.no_setusb, Toast.LENGTH_SHORT).show();
            } else {
                // The template text goes under the key usbJson, and ADCMQTool.map2JSON turns the
                // map into the message body.
                HashMap<String, Object> usbparams = new HashMap<String, Object>();
                usbparams.put("usbJson", json);
                String msgbody = ADCMQTool.map2JSON(usbparams);
                // Message.obtain takes a message from the shared pool; the body travels in its
                // bundle under the key msgbody.
                Message message = Message.obtain();
                message.what = 107;
                Bundle bundle = new Bundle();
                bundle.putString("msgbody", msgbody);
                message.setData(bundle);
                CommonData.handler.sendMessage(message);
                // The fragment is asked to close only after the message has been queued.
                if (mCallBackListener != null) {
                    mCallBackListener.onDismiss();
                }
            }
        }
    }

    /**
     * Puts both per-orientation selections back to their starting values and shows the one for the
     * current orientation.
     */
    private void reset() {
        mPortraitPosition = mOriginalPosP;
        mLandscapePosition = mOriginalPosL;
        titleViewPager.setCurrentItem(scaledWidth > scaledHeight ? mLandscapePosition : mPortraitPosition);
    }

    ImageView iv_left = null;
    ImageView iv_right = null;

    private void refreshPreview(int position) {
        // The page index maps straight to a file in CommonData.templatelist. Its text is stored in
        // json even when empty, so a failed load also stops save from sending.
        String path = CommonData.templatelist.get(position);
        json = ProgramUtil.getFileString(path);

        if (!json.equals("")) {
            // The preview is built at scaledWidth/scaledHeight, the screen size fitted
            // inside the preview layout for the chosen orientation.
            PreviewProgramLayout programPreviewLayout = new PreviewProgramLayout(getActivity(), json, scaledWidth, scaledHeight);  //预览界面
            // The old preview is removed first, so only one program view stays in the container.
            mPreviewLayout.removeAllViews();
            mPreviewLayout.addView(programPreviewLayout.mRootView);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only the title views carry Integer tags, so any other click routed here is ignored.
        if (tag instanceof Integer) {
            titleViewPager.setCurrentItem((Integer) tag);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The fitted size changes first because refreshViewPager reads scaledWidth > scaledHeight
        // to pick the title count and the remembered page. Other ids skip the resize but still
        // rebuild the titles.
        switch (checkedId) {
            case R.id.landscape_rb:
                refreshSize(true);
                break;
            case R.id.portrait_rb:
                refreshSize(false);
                break;
        }
        refreshViewPager();
    }

    /**
     * Template description: rectangles given as screen fractions, plus an optional image name that
     * the chosen constructor stores as either foreground or background.
     */
    private static class ProgramData {
        String mFrontground;
        String mBackground;
        float[][] mItem;

        ProgramData(float[][] item) {
            mItem = item;
        }

        /**
         * An image name placed before the rectangles is stored as foreground; the other overload
         * takes it after them and stores it as background.
         */
        public ProgramData(String frontground, float[][] item) {
            mFrontground = frontground;
            mItem = item;
        }

        public ProgramData(float[][] item, String background) {
            mBackground = background;
            mItem = item;
        }


    }

}
