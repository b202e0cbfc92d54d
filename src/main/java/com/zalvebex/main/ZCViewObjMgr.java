/*
 * Keeps a record of views placed on one AbsoluteLayout in two lists, a base list and a top list,
 * wrapping each view in a ZYViewObject with an id from an AtomicLong. Z order is restored by
 * removing and re-adding views, base list first and top list after, so top-list views end up drawn
 * above base views. Lookups and removals match by reference. Every method except findView holds
 * the manager's lock.
 */
package com.zalvebex.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zalvebex.tl.model.ZYViewObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ZCViewObjMgr {
    private Context ctx;
    private Activity mainActivity;
    private AbsoluteLayout abslayout;
    /**
     * Ids come from incrementAndGet, so the first view gets 2.
     */
    private AtomicLong mUniqueGenerator = new AtomicLong(1);
    
    private ArrayList<ZYViewObject> viewObjList= new ArrayList<ZYViewObject>();
    private ArrayList<ZYViewObject> topviewObjList = new ArrayList<ZYViewObject>();

    public ZCViewObjMgr(Context context,
    		Activity activity, AbsoluteLayout absView) {
    	ctx = context;
    	mainActivity = activity;
    	abslayout = absView;
    }
    
    /**
     * bAddToLast puts the record in the top list. With bAddToLayout false the view is only
     * recorded, and a later refresh call adds it to the layout.
     */
    public synchronized boolean addView(Object objview, Class<?> objType, boolean bAddToLast,
			boolean bAddToLayout, AbsoluteLayout.LayoutParams lparam){
    	
		ZYViewObject viewObj = new ZYViewObject(objview, objType, bAddToLast, mUniqueGenerator.incrementAndGet(), lparam);

		boolean bRet = false;
		if(bAddToLast)
			bRet = topviewObjList.add(viewObj);
		else
			bRet = viewObjList.add(viewObj);

		if(bAddToLayout)
			abslayout.addView((View)objview, lparam);
    	return bRet;
    }
    
    public synchronized boolean addViewFlip(Object objview, Class<?> objType, boolean bMainFlip, boolean bAddToLayout,
    		AbsoluteLayout.LayoutParams lparam){
    	// Flip views always go to the base list; refreshViewsZOrder_noFlipView leaves entries
    	// marked isMainFlipView in place.
    	ZYViewObject viewObj = new ZYViewObject(objview, objType, true, bMainFlip, mUniqueGenerator.incrementAndGet(), lparam);
    	
    	boolean bRet = viewObjList.add(viewObj);

		if(bAddToLayout)
			abslayout.addView((View)objview, lparam);
    	return bRet;
    }

    public synchronized boolean removeViews(){
    	// Removes every child of the layout, tracked or not, before clearing both lists.
    	abslayout.removeAllViews();
    	topviewObjList.clear();
    	viewObjList.clear();
    	return true;
    }
    
    public synchronized boolean removeView(Object objview){
    	boolean bRet = false;
    	
    	for(ZYViewObject viewObj :topviewObjList){
			if(viewObj.view == objview){
				bRet = true;
				abslayout.removeView((View)viewObj.view);
				// Returning right after the removal keeps the for-each from running on a list it
				// has just changed, which would throw ConcurrentModificationException.
				topviewObjList.remove(viewObj);
				return bRet;
			}
    	}
    	
    	// Only the first matching record is removed; the top list is searched first.
    	for(ZYViewObject viewObj :viewObjList){
    		if(viewObj.view ==objview){
    			bRet = true;
				abslayout.removeView((View)viewObj.view);
				viewObjList.remove(viewObj);	
				return bRet;
    		}
    	}
    	
    	return bRet;
    }
    
    /**
     * Top list first, then base list; null when the view is not tracked.
     */
    public ZYViewObject findView(Object objview){
    	
    	for(ZYViewObject viewObj :topviewObjList){
			if(viewObj.view == objview){
				return viewObj;
			}
    	}
    	
    	for(ZYViewObject viewObj :viewObjList){
    		if(viewObj.view ==objview){
    			return viewObj;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Re-adding puts each view last among the children, so base views are drawn in list order and
     * top views end up above all of them.
     */
    public synchronized boolean refreshViewsZOrder(){
    	for(ZYViewObject viewObj :viewObjList){
    		abslayout.removeView((View)viewObj.view);
			abslayout.addView((View)viewObj.view, viewObj.params);
    	}
    	
    	for(ZYViewObject viewObj :topviewObjList){
    		abslayout.removeView((View)viewObj.view);
			abslayout.addView((View)viewObj.view, viewObj.params);
    	}
    	return true;
    }
    
    /**
     * Main flip views are not re-added, so every other view ends up above them.
     */
    public synchronized boolean refreshViewsZOrder_noFlipView(){
    	for(ZYViewObject viewObj :viewObjList){
    		if(!viewObj.isMainFlipView){
    			abslayout.removeView((View)viewObj.view);
    			abslayout.addView((View)viewObj.view, viewObj.params);
    		}
    	}
    	
    	for(ZYViewObject viewObj :topviewObjList){
    		abslayout.removeView((View)viewObj.view);
			abslayout.addView((View)viewObj.view, viewObj.params);
    	}
    	return true;
    }
    
    /**
     * Moves only the given view to the top of the whole layout, even a base-list view that then
     * sits above the top-list views.
     */
    public synchronized boolean refreshViewZOrder(Object objview){

    	boolean bRet = false;
    	for(ZYViewObject viewObj :topviewObjList){
			if(viewObj.view == objview){
				bRet = true;
				abslayout.removeView((View)viewObj.view);
				abslayout.addView((View)viewObj.view, viewObj.params);
				return bRet;
			}
    	}
    	for(ZYViewObject viewObj :viewObjList){
    		if(viewObj.view ==objview){
    			bRet = true;
    			abslayout.removeView((View)viewObj.view);
    			abslayout.addView((View)viewObj.view, viewObj.params);
				return bRet;
    		}
    	}
        	
    	return bRet;
    }
}
