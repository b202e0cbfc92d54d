/*
 * A frameless dialog for the device's standalone mode that edits network settings and shows
 * per-day play-plan statistics. onCreateView inflates the setup layout and then initGroup and
 * initControl run in that order. initGroup wires a tab group that swaps panels through showView,
 * and initControl fills the network fields from CommonData and hooks OK/Cancel. Choosing the date
 * tab builds a fresh MyCalendar, and picking a day queries AdcPlayPlanPublish and Playexec through
 * CommonData.zcpdb to fill a list. Month navigation keeps an offset from the current month in
 * offcurMonth, and OK posts any changed network settings as JSON to CommonData.handler.
 */
package com.zalvebex.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalio.adcmq.ADCMQTool;
import com.vs.components.MyCalendar;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ListViewAdapter;
import com.zalvebex.util.VSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The lint suppression covers the extra constructor; when Android recreates the fragment it uses
 * the no-argument one, so absoluteLayout is null in that case.
 */
@SuppressLint("ValidFragment")
public class VSAlonePlayConfigMgr extends DialogFragment implements
        RadioGroup.OnCheckedChangeListener, MyCalendar.OnDaySelectListener, MyCalendar.OnPreMonthListener, MyCalendar.OnNextMonthListener {

    /**
     * Set only by the one-argument constructor; it stays null after the no-argument constructor.
     */
    AbsoluteLayout absoluteLayout;

    public VSAlonePlayConfigMgr() {
    }

    public VSAlonePlayConfigMgr(AbsoluteLayout absoluteLayout) {
        this.absoluteLayout = absoluteLayout;
    }

    /**
     * Creates the dialog with the given layout and shows it, using the simple class name as the
     * fragment tag.
     */
    public static void show(FragmentManager fManager,
                            AbsoluteLayout absoluteLayout) {
        new VSAlonePlayConfigMgr(absoluteLayout).show(fManager,
                VSAlonePlayConfigMgr.class.getSimpleName());

    }

    /**
     * Whitespace-only strings count as empty, so "  " returns true, and null returns true without
     * throwing.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() < 1;
    }

    /**
     * The name is lowercased before the suffix test, so "NOTES.TXT" matches as well as
     * "notes.txt".
     */
    public static boolean isText(String fileName) {
        if (!isEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            return fileName.endsWith(".txt") || fileName.endsWith(".ini");
        }
        return false;
    }

    public static boolean isMusic(String fileName) {
        if (!isEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            return fileName.endsWith(".mp3") || fileName.endsWith(".ape")
                    || fileName.endsWith(".wma");
        }
        return false;
    }

    /**
     * Same lowercase suffix test as isText; "photo.JPEG" matches, while "photo.jpeg.bak" does not.
     */
    public static boolean isImage(String fileName) {
        if (!isEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                    || fileName.endsWith(".gif") || fileName.endsWith(".png")
                    || fileName.endsWith(".bmp");
        }
        return false;
    }

    public static boolean isVideo(String fileName) {
        if (!isEmpty(fileName)) {
            fileName = fileName.toLowerCase();
            return fileName.endsWith(".rmvb") || fileName.endsWith(".rm")
                    || fileName.endsWith(".avi") || fileName.endsWith(".flv")
                    || fileName.endsWith(".3gp") || fileName.endsWith(".wmv")
                    || fileName.endsWith(".mov") || fileName.endsWith(".mpg")
                    || fileName.endsWith(".mpeg") || fileName.endsWith(".mp4")
                    || fileName.endsWith(".mp4g") || fileName.endsWith(".mkv")
                    || fileName.endsWith(".asf");
        }
        return false;
    }

    /**
     * Measures the tight glyph bounds at the given text size, so the result depends on the
     * characters: letters with descenders give a taller rect than capitals alone.
     */
    public static int getTextHeight(String text, float size) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Treats the int as scaled pixels and converts it to raw pixels with the display metrics; for
     * example, with a scale factor of 2, an input of 10 returns 20f.
     */
    public static float getSize(Context context, int px) {
        float size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, px, context.getResources()
                        .getDisplayMetrics());
        return size;
    }

    public static int getCol(Context context, int resCol) {
        return context.getResources().getColor(resCol);
    }

    LinearLayout ll;
    RadioGroup settingGroup;
    RadioGroup posGroup;
    RadioGroup modeVGroup;
    RadioGroup modeHGroup;
    RadioGroup toggleGroup;
    RadioGroup musicGroup;
    RadioGroup speedGroup;
    RadioGroup sizeGroup;
    RadioGroup jumpTimeGroup;
    RadioGroup colGroup;
    RadioGroup effectGroup;
    RadioGroup bgColGroup;
    RadioGroup tranBgGroup;
    RadioGroup pathGroup;
    RadioGroup timePosGroup;
    RadioGroup timeColGroup;
    RadioGroup timeFormatGroup;
    RadioGroup timeToggleGroup;
    RadioGroup usbimportGroup;
    RelativeLayout layoutMode;
    RelativeLayout layoutImage;
    RelativeLayout layoutText;
    RelativeLayout layoutOther;
    LinearLayout layoutdate,layoutplan;
    ViewGroup rootView;
    TextView filecode;
    EditText edtip;
    EditText edtport;
    EditText edtdevicecode;
    EditText edtdevicemac;
    TextView tv_status;
    TextView registerNum;
    ImageView vTip;
    ImageView hTip;
    int pathPos;
    MyCalendar c1;
    SimpleDateFormat simpleDateFormat;
    String nowday;
        /**
         * Rows for the plan list, rebuilt on each day selection; each map holds name, plancount,
         * playcount and revoke.
         */
        private List<Map<String, Object>> listItems;
    SimpleDateFormat sd1;
    SimpleDateFormat sd2;
    private ListViewAdapter listViewAdapter;

    ImageView registerQRView;
    int mHMode;
    int mVMode;
    int musicToggle;
    int timeC;
    int timeF;
    int timeP;
    int timeT;
    int txBgCol;
    int txCol;
    int txPos;
    int txSize;
    int txSpeed;
    int txToggle;
    int usbimport;
    /**
     * Defaults before any option is chosen: effect starts at -1, jumpTime at 5 and tranCol at 1.
     */
    int effect = -1;
    int jumpTime = 5;
    int tranCol = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate because the dialog is created after onCreate;
        // STYLE_NO_FRAME removes the dialog frame and background.
        setStyle(STYLE_NO_FRAME, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup, container, false);
        // initGroup and initControl search under rootView, so it must be assigned before they run.
        rootView = (ViewGroup) view.findViewById(R.id.rootView);
        initGroup();
        initControl();
        return view;
    }

    private  void initGroup(){
        settingGroup = (RadioGroup)rootView.findViewById(R.id.rg_setting);
        layoutMode = (RelativeLayout) rootView.findViewById(R.id.layout_mode);
        layoutImage = (RelativeLayout) rootView.findViewById(R.id.layout_image);
        layoutText = (RelativeLayout) rootView.findViewById(R.id.layout_text);
        layoutOther = (RelativeLayout) rootView.findViewById(R.id.layout_other);
        layoutdate=(LinearLayout)rootView.findViewById(R.id.layout_date);//日期设置//
        layoutplan=(LinearLayout)rootView.findViewById(R.id.layout_plan);//计划统计//
        // The mode panel is shown first, with the tips visible.
        showView(layoutMode,false);
        settingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Only the date and mode tabs are handled; any other checked id leaves the current
                // panel unchanged.
                switch (arg1) {

                    case R.id.rb_date: {//日期设置//

                        // The plan panel is shown with the tips hidden, and the calendar is
                        // rebuilt every time this tab is chosen.
                        showView(layoutplan, true);
                        initdate();
                        break;
                    }
                    case R.id.rb_mode: {
                        showView(layoutMode, false);
                        break;
                    }
                }
            }
        });

    }
    //初始化日期设置//
    private void  initdate(){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The previous calendar is removed first so that choosing the tab again does not stack a
        // second calendar into layoutdate.
        if(c1!=null){
            layoutdate.removeView(c1);
        }
        c1=new MyCalendar(getActivity());
        c1.setLayoutParams(params);
        Date curDate = null;
        try {
            // Formatting and then parsing today's date drops the time of day, so curDate is
            // midnight of today; if parsing failed, curDate would stay null.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
            nowday =  simpleDateFormat.format(new Date());
            curDate =  simpleDateFormat.parse(nowday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The month offset resets with each new calendar, so the previous and next buttons count
        // from the current month again.
        offcurMonth = 0;
        c1.setTheDay(curDate);
        c1.setOnDaySelectListener(this);//日期点击事件选中值
        c1.setOnPreMonthListener(this);//上一个月的响应事件
        c1.setOnNextMonthListener(this);//下一个月的事件响应
        layoutdate.addView(c1);
    }
    //日期点击事件的操作//
    @Override
    public void onDaySelectListener(View v,String day) {

        // The adapter is replaced on each selection rather than updated, so the list always shows
        // only the chosen day.
        listView = (ListView) rootView.findViewById(R.id.lv);
        listItems=getListItems(day);
        listViewAdapter=new ListViewAdapter(getActivity(),listItems);
        listView.setAdapter(listViewAdapter);
    }
       private List<Map<String,Object>> getListItems(String strdate){

           List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
           // These two strings bound the chosen day from 00-00-00 to 23-59-59; the Playexec query
           // compares stime as text against them.
           String strdatetime=ADCDateTimeUtil.getSpecifiedDayBefore(strdate, 0, "yyyy-MM-dd 00-00-00");//当天开始时间
           String strdatetime2=ADCDateTimeUtil.getSpecifiedDayBefore(strdate, 0, "yyyy-MM-dd 23-59-59");//当天结束时间
           int week_index=-1;
           Calendar cal = Calendar.getInstance();
           try {
               SimpleDateFormat dateFormat= new SimpleDateFormat("yy-MM-dd",Locale.CHINA);
               Date date =dateFormat.parse(strdate);
               cal.setTime(date);
               // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6;
               // for example, a Wednesday gives 3. If parsing fails, the value stays -1.
               week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
           } catch (ParseException e) {
               e.printStackTrace();
           }
           // Selects plans whose sDate..eDate range covers the day and whose pCycle contains the
           // weekday digit, or equals 7.
           String sql = "select * from AdcPlayPlanPublish where sDate<='"+strdate+"' and eDate>='"+strdate+"' and (pCycle like '%"+week_index+"%' or pCycle = 7)";
           Cursor cursor = CommonData.zcpdb.getRecordSet(sql);
           if (cursor != null) {
               // The loop reads the cursor's current row before moveToNext, producing one list row
               // per matching plan.
               do {
                   String playplan_pub_id = cursor.getString(cursor.getColumnIndex("playplan_pub_id"));
                   int plancount = cursor.getInt(cursor.getColumnIndex("playCount"));
                   String name = cursor.getString(cursor.getColumnIndex("name"));
                   int revoke = cursor.getInt(cursor.getColumnIndex("downfinish"));
                   // The row count of this query is the number of times this plan ran within the
                   // chosen day.
                   sql = "select * from Playexec where stime>="+ "'"+strdatetime + "' and stime<='"+strdatetime2 + "' and playplan_pub_id='" + playplan_pub_id + "'";
                   Cursor cursorson = CommonData.zcpdb.getRecordSet(sql);
                   int playcount=0;
                   if(cursorson!=null){
                       playcount = cursorson.getCount();
                       cursorson.close();
                   }
                   Map<String, Object> map =new HashMap<String, Object>();
                   // A plan with no name is listed under a default label.
                   if(name==null)name="默认广告";
                   map.put("name",name);
                   map.put("plancount", plancount+"");
                   map.put("playcount", playcount+"");
                   // The counts are stored as strings, but revoke is stored as an Integer taken
                   // from the downfinish column.
                   map.put("revoke", revoke);
                   listItems.add(map);
               }while(cursor.moveToNext());
               cursor.close();

           }
           return listItems;
       }
    // 上一个月的响应事件
    int offcurMonth;
    @Override
    public void OnPreMonthListener() {
        Calendar cal = Calendar.getInstance();
        // The offset is applied to today's date rather than to the shown month; for example, two
        // presses after a reset give -2, so on May 31 the calendar moves to March 31. Calendar.add
        // clamps the day, so from March 31 one press gives the last day of February.
        offcurMonth--;
        cal.add(Calendar.MONTH, offcurMonth);
        Date curDate = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            nowday = simpleDateFormat.format(cal.getTime());
            curDate = simpleDateFormat.parse(nowday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        c1.setTheDay(curDate);
    }
    //下一个月的响应事件
    @Override
    public void OnNextMonthListener() {
        Calendar cal = Calendar.getInstance();
        // This mirrors OnPreMonthListener; for example, three presses after a reset land three
        // months after today.
        offcurMonth++;
        cal.add(Calendar.MONTH, offcurMonth);
        Date curDate = null;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
            nowday =  simpleDateFormat.format(cal.getTime());
            curDate =  simpleDateFormat.parse(nowday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        c1.setTheDay(curDate);
    }
    private ListView listView;

    private void initControl() {
        filecode = (TextView) rootView.findViewById(R.id.edt_filecode);
        edtip=(EditText) rootView.findViewById(R.id.edt_ip);
        edtport=(EditText) rootView.findViewById(R.id.edt_port);
        edtdevicecode=(EditText) rootView.findViewById(R.id.edt_devicecode);
        edtdevicemac=(EditText) rootView.findViewById(R.id.edt_devmac);
        tv_status=(TextView) rootView.findViewById(R.id.tv_status);
        // Removing the key listener makes the MAC field read-only while it still shows
        // CommonData.devmac.
        edtdevicemac.setKeyListener(null);
        filecode.setText(CommonData.version_code);
        edtdevicemac.setText(CommonData.devmac);
        // An empty stored value leaves the field with whatever text the layout provides.
        if(!CommonData.serverAddr.equals(""))edtip.setText(CommonData.serverAddr);
        if(!CommonData.serverPort.equals(""))edtport.setText(CommonData.serverPort);
        if(!CommonData.devicecode.equals(""))edtdevicecode.setText(CommonData.devicecode);
        // The status text is set once when the view is created and does not follow later changes
        // to CommonData.online.
        if(CommonData.online)tv_status.setText(R.string.status_connected);
        else tv_status.setText(R.string.status_disconnected);
        ok = (Button) rootView.findViewById(R.id.ok);
        cancel = (Button) rootView.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The settings are saved before dismissing, so the edits are sent even though the
                // dialog closes right away.
                saveConfig();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    Button ok, cancel, close;

    protected void saveConfig() {
        savenetwork();
    }

    protected void savenetwork(){
        String new_netip=edtip.getText().toString();
        String new_netport=edtport.getText().toString();
        String new_devicecode=edtdevicecode.getText().toString();
        // A message is sent only if at least one of the ip, port or device code differs from
        // CommonData. The strings are compared exactly, so an added space counts as a change.
        if((!CommonData.serverAddr.equals(new_netip)) || (!CommonData.serverPort.equals(new_netport)) || (!CommonData.devicecode.equals(new_devicecode))){
            HashMap<String, Object> networkparams=new HashMap<String, Object>();
            networkparams.put("ip", new_netip);
            networkparams.put("port", new_netport);
            networkparams.put("devicecode", new_devicecode);
            // The three values are serialized to JSON by ADCMQTool and placed in the bundle under
            // "msgbody". The message uses what code 18 and goes to the shared handler; CommonData
            // itself is not updated here.
            String msgbody=ADCMQTool.map2JSON(networkparams);
            Message message=new Message();
            message.what=18;
            Bundle bundle=new Bundle();
            bundle.putString("msgbody",msgbody);
            message.setData(bundle);
            CommonData.handler.sendMessage(message);
            VSLog.writeLog("单机模式修改网络设置："+msgbody);
        }
    }

    /**
     * Places targetView relative to the anchor's bottom-right corner in window coordinates, 50 px
     * left and 40 px up; for example, an 80x30 anchor at (100,200) puts the target at (130,190).
     */
    protected void showViewWidthAnchor(View anchorView, View targetView) {
        int[] posXY = new int[2];
        anchorView.getLocationInWindow(posXY);
        targetView.setX(posXY[0] + anchorView.getWidth() - 50);
        targetView.setY(posXY[1] + anchorView.getHeight() - 40);
    }

    /**
     * All five panels are hidden first, so exactly the requested one stays visible. The tips are
     * toggled only if they have been assigned.
     */
    private void showView(View showView, boolean hideTip) {
        layoutMode.setVisibility(View.GONE);
        layoutImage.setVisibility(View.GONE);
        layoutText.setVisibility(View.GONE);
        layoutOther.setVisibility(View.GONE);
        layoutplan.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        if (hideTip) {
            if (vTip != null)
                vTip.setVisibility(View.GONE);
            if (hTip != null)
                hTip.setVisibility(View.GONE);
        } else {
            if (vTip != null)
                vTip.setVisibility(View.VISIBLE);
            if (hTip != null)
                hTip.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Unlike the static getCol, this version uses the fragment's own resources, so it works only
     * while the fragment is attached.
     */
    private int getCol(int resCol) {
        return getResources().getColor(resCol);
    }

    /**
     * The settings tabs use their own anonymous listener, so this interface method does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }
}
