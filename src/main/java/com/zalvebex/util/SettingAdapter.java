/*
 * Binds a list of maps to rows of the base_setting_item layout, each row showing an icon, a name
 * and a status. getView reuses recycled rows through the ListItemView holder kept in the view tag.
 * It picks the icon from a numeric "icon" entry. A per-position toggle array is sized once in the
 * constructor and read through hasChecked.
 */
package com.zalvebex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvebex.main.R;

import java.util.List;
import java.util.Map;

public class SettingAdapter extends BaseAdapter {  
    /** 上下文 */  
    private Context context;  
    /**
     * Each map must hold "icon", whose string form is an integer, plus "name" and "status" as
     * Strings.
     */
    private List<Map<String, Object>> listItems;  
    /**
     * Sized to the list length at construction and never resized, so positions added to the list
     * later fall outside it.
     */
    private boolean[] hasChecked;
    
    private LayoutInflater listContainer; 
    
    
    /** 
     * 初始化参数 
     */  
    public SettingAdapter(Context context, List<Map<String, Object>> listItems) {  
        super();  
        this.context = context;  
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;  
        // getCount() reads listItems, so listItems has to be assigned before this line.
        hasChecked = new boolean[getCount()];  
    }  
   
    @Override  
    public int getCount() {  
        return listItems.size();  
    }  
    @Override  
    public Object getItem(int arg0) {  
        return null;  
    }  
   
    @Override  
    public long getItemId(int arg0) {  
        return 0;  
    }
    
    /**
     * Flips the flag for one position, so two calls restore the original value.
     */
    private void checkedChange(int checkedID){
    	hasChecked[checkedID] = !hasChecked[checkedID];
    }
    
    public boolean hasChecked(int checkedID){
    	return hasChecked[checkedID];
    }
    
   
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	      	
    	// A new row is inflated and its views are cached in the tag, while a recycled row gets
    	// them back from the tag, which avoids repeated findViewById.
    	final ListItemView listItemView;
    	if (convertView == null) {  
    		listItemView = new ListItemView();
    		convertView = listContainer.inflate(  
    			R.layout.base_setting_item, null);   
    		listItemView.iv_name = (ImageView) convertView.findViewById(R.id.iv_name);
    		listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
    		listItemView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
    		
    		convertView.setTag(listItemView);
    		
    	}else {
    		listItemView = (ListItemView)convertView.getTag();
		}
                  
        // A missing "icon" entry throws NullPointerException and a non-numeric one throws
        // NumberFormatException. Codes not listed below leave the image untouched, so a recycled
        // row keeps its old icon. For example, code 3 on a row that last showed code 1 still shows
        // status_selector.
        int iconID = Integer.parseInt(listItems.get(position).get("icon").toString());
        switch (iconID) {
		case 0:
			listItemView.iv_name.setImageResource(R.drawable.guide_selector);
			break;
		case 1:
			listItemView.iv_name.setImageResource(R.drawable.status_selector);
			break;	
		case 2:
			listItemView.iv_name.setImageResource(R.drawable.network_selector);
			break;	
		case 10:
			listItemView.iv_name.setImageResource(R.drawable.timming_selector);
			break;	
		case 11:
			listItemView.iv_name.setImageResource(R.drawable.alone_selector);
			break;			
		case 12:
			listItemView.iv_name.setImageResource(R.drawable.orientation_selector);
			break;			
		case 13:
			listItemView.iv_name.setImageResource(R.drawable.rom_selector);
			break;	
		case 14:
			listItemView.iv_name.setImageResource(R.drawable.sync_selector);
			break;
		case 15:
			listItemView.iv_name.setImageResource(R.drawable.transfer_selector);
			break;	
		case 16:
			listItemView.iv_name.setImageResource(R.drawable.other_selector);
			break;
		case 20:
			listItemView.iv_name.setImageResource(R.drawable.audio_selector);
			break;	
		case 21:
			listItemView.iv_name.setImageResource(R.drawable.reboot_selector);
			break;			
		case 22:
			listItemView.iv_name.setImageResource(R.drawable.pwd_selector);
			break;	
		case 23:
			listItemView.iv_name.setImageResource(R.drawable.restore_selector);
			break;
		case 24:
			listItemView.iv_name.setImageResource(R.drawable.version_selector);
			break;
		case 30:
			listItemView.iv_name.setImageResource(R.drawable.wifi_selector);
			break;
		case 31:
			listItemView.iv_name.setImageResource(R.drawable.eth_selector);
			break;
		default:
			break;
		}

        // These casts expect String values; any other type throws ClassCastException.
        listItemView.tv_name.setText((String)listItems.get(position).get("name"));
        listItemView.tv_status.setText((String)listItems.get(position).get("status"));

        return convertView;  
    }  
    
   
    public final class ListItemView {
    	public ImageView iv_name;  
        public TextView tv_name;
        public TextView tv_status;
    }  
}
