/*
 * Map overlay that shows each item as a marker with its title drawn in a stretched nine-patch
 * bubble above it. When it is built with a MapView, a single tap on the map becomes a "nearby
 * shops" marker and starts a shop search around the tapped point. Items live in GeoList, and every
 * change to the list is followed by populate() so the ItemizedOverlay base class re-reads size()
 * and createItem(). Touch events go through a GestureDetector whose only active callback is
 * onSingleTapUp.
 */
package com.valrabex.baidumap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.valrabex.R;
import com.valrabex.discountshop.DiscountShopListBO;

import java.util.ArrayList;
import java.util.List;

public class MyBaiDuOverItems extends ItemizedOverlay<OverlayItem> implements GestureDetector.OnGestureListener{
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	private Context mContext;
	/**
	 * Nine-patch chunk of the bubble bitmap; when the resource has none it is null and draw paints
	 * only the text.
	 */
	private byte[] nineChunk;
	private Bitmap bitmap;
	private GestureDetector gestureDetector;
	private MapView mapView;
	private DiscountShopListBO discountShopListBO;
	/**
	 * Category string passed to the shop search on a tap; it stays null until setSort is called.
	 */
	private String sort;
	/**
	 * Without a MapView this constructor leaves gestureDetector, mapView and discountShopListBO
	 * null, so touches fall back to the base handler and onSingleTapUp does nothing.
	 */
	public MyBaiDuOverItems(Drawable marker, Context context) {
		super(boundCenterBottom(marker));	
		this.mContext = context;
		bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.map_popview_background);
		nineChunk=bitmap.getNinePatchChunk();
		populate();
	}

    /** 
     * 包含地图类的构造器 
     * @param marker 
     * @param context 
     * @param mapView 
     */  
    public MyBaiDuOverItems(Drawable marker, Context context, MapView mapView) {  
            super(boundCenterBottom(marker));  
            this.mContext = context;  
            this.mapView = mapView;  
              
            bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.map_popview_background);
    		nineChunk=bitmap.getNinePatchChunk();
            //init  
            gestureDetector = new GestureDetector(this);  
            gestureDetector.setIsLongpressEnabled(true);  
            discountShopListBO=DiscountShopListBO.getInstance();
            //初始化完成  
            populate();  
    }  
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		//1.绘制所有的覆盖物	
		Projection projection=mapView.getProjection();
		// Iterates from last to first, so item 0 is painted last and ends up on top where bubbles
		// overlap.
		for(int index=size()-1;index>=0;index--){
			OverlayItem overLayItem=getItem(index);
			String title=overLayItem.getTitle();
			Point point=projection.toPixels(overLayItem.getPoint(), null);			
			Paint paintText=new Paint();
			paintText.setColor(Color.WHITE);
			paintText.setAntiAlias(true);
			paintText.setFilterBitmap(true);
			paintText.setTextSize(20);
			Rect rect=new Rect();
			paintText.getTextBounds(title, 0, title.length(), rect);
			int textWidth=rect.width();
			int textHeight=rect.height();		
			// The bubble is the text width plus 30 px on each side and 90 px tall, with its top
			// 140 px above the marker point; e.g. point (500, 800) and a 100 px wide title give
			// left 420, right 580, top 660 and bottom 750.
			RectF rectf=new RectF(point.x-textWidth/2-30, point.y-140,   
					point.x-textWidth/2+textWidth+30, point.y-140+90);
			if(nineChunk!=null){
				NinePatch ninePatch=new NinePatch(bitmap, nineChunk, null);
				ninePatch.draw(canvas, rectf);
			}
			// Text starts half its width left of the point so it is centred, with its baseline
			// textHeight plus 10 px below the bubble top.
			canvas.drawText(title, point.x-textWidth/2, point.y-140+(textHeight)+10, paintText);
		}		
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void addOverlay(OverlayItem overlayItem) {
		GeoList.add(overlayItem);
		populate();
	}
	/** 
     * 用于移动窗口标注 
     * @param overlayItem 
     */  
    public void moveOverlay(OverlayItem overlayItem) {  
            // An item whose title equals an existing one replaces it and moves to the end of the
            // list; otherwise it is appended, so repeated calls with one title keep a single item
            // instead of adding one per call.
            boolean isHave=false;  
            for(int i=0;i<GeoList.size();i++){  
                    if(GeoList.get(i).getTitle().equals(overlayItem.getTitle())){  
                            GeoList.remove(i);  
                            GeoList.add(overlayItem);  
                            isHave=true;  
                            break;  
                    }  
            }  
            if(!isHave){  
            	GeoList.add(overlayItem);  
            }  
            populate();
    }  

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	protected boolean onTap(int i) { // 处理当点击事件
		// Focuses the tapped item and shows its snippet as a short toast; returning true marks the
		// tap as handled.
		setFocus(GeoList.get(i));
		Toast.makeText(mContext, GeoList.get(i).getSnippet(), Toast.LENGTH_SHORT).show();// 点击后系统显示与气泡一致的土丝
		return true;
	}

	 @Override 
     public boolean onTouchEvent(MotionEvent event, MapView arg1) {  
             // When the detector exists, its result is returned instead of the base handler's, so
             // the base class does not see these events.
             if(gestureDetector != null){  
                     return gestureDetector.onTouchEvent(event);  
             }  
             return super.onTouchEvent(event,arg1);  
     }  
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Does nothing when the overlay was built without a MapView.
		if (mapView != null) {
            if(sort!=null){
                    System.out.println("分类是："+sort); 
            }
            int x = (int) e.getX();
            int y = (int) e.getY();
            GeoPoint mSelectPoint = mapView.getProjection().fromPixels(x, y);           
            // Projection coordinates are in millionths of a degree; e.g. 39915000 / 1E6 = 39.915.
            double lat = mSelectPoint.getLatitudeE6() / 1E6;
            double lon = mSelectPoint.getLongitudeE6() / 1E6;         
            String locationAddr="以此为中心附近商家";
            OverlayItem	temp = new OverlayItem(mSelectPoint, locationAddr,"附近商家");       		
            // Every tap marker has the same title, so moveOverlay replaces the previous one rather
            // than adding another.
            moveOverlay(temp);
            /*--用户选择地图打开来搜索附近商家--*/            
            discountShopListBO.openMapSearchList(mContext, (float)lat,(float)lon,sort);//打开地图搜索打折列表
            populate();
            // Forces the map to redraw so the moved marker shows at once.
            mapView.invalidate();            
		}
		return false;
	}
}
