/*
 * Receiver shared by activities that acts on app broadcasts by action. Address and city actions
 * update a TextView supplied by the caller, and the city-switch and new-version actions open an
 * OK/cancel dialog on the owning activity. A location action starts a nearby-shop request with a
 * handler supplied by the caller. textView and handler must be set through their setters before
 * the actions that use them arrive.
 */
package com.valrabex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrabex.city.CityListBO;
import com.valrabex.discountshop.HomeBO;
import com.valrabex.view.OkCancelDiaLog;

public class MyBroadcastReceiver extends BroadcastReceiver {	
	private BaseActivity activity;
	private CityListBO cityListBO;
	private TextView textView;
	private BaseHandler handler;
	public MyBroadcastReceiver(BaseActivity activity){
		this.activity=activity;
		this.cityListBO=CityListBO.getInstance();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// Intents without an action are ignored.
		if(action!=null){
			if(action.equals("com.valrabex.addressBroadcast")){
				String address=intent.getStringExtra("address");
				if(address!=null){
					textView.setText("我在："+address);
				}
			}else if(action.equals("com.valrabex.cityBroadcast")){				
				String city=intent.getStringExtra("city");				
				System.out.println("city:"+city);
				if(city!=null){
					textView.setText(city);
				}
			}else if(action.equals("com.valrabex.switchCityBroadcast")){				
				// Declared final so the OK listener can capture it; confirming calls changeCity
				// with this city.
				final String city=intent.getStringExtra("city");
				final OkCancelDiaLog okCancelDiaLog=new OkCancelDiaLog(activity);
				okCancelDiaLog.setTitle("城市切换提示");
				okCancelDiaLog.setOkListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						cityListBO.changeCity(activity, city);
						okCancelDiaLog.dismiss();
					}
				});
				okCancelDiaLog.setOkTv("切        换");
				okCancelDiaLog.setMessage("您当前所在城市"+city+"，是否切换？");
				okCancelDiaLog.show();
			}else if(action.equals("com.valrabex.checkVersionBroadcast")){
				String updateContent=intent.getStringExtra("updatecontent");
				final String downLoadUrl=intent.getStringExtra("downloadurl");
				final OkCancelDiaLog okCancelDiaLog=new OkCancelDiaLog(activity);
				okCancelDiaLog.setTitle("发现新版本");
				okCancelDiaLog.setOkListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// setPackage limits the service intent to this app's own package, and the
						// download URL travels as an extra.
						Intent intent=new Intent("valrabex.downloadService");
						intent.setPackage(activity.getPackageName());
						intent.putExtra("downloadurl",downLoadUrl);
						activity.startService(intent);
						okCancelDiaLog.dismiss();
					}
				});
				okCancelDiaLog.setOkTv("升级软件");
				okCancelDiaLog.setCancelTv("稍后再说");
				// Only a non-null text that is blank after trimming gets the default message; a
				// null text goes to setMessage as it is.
				if(updateContent!=null&&updateContent.trim().equals("")){
					updateContent="发现新版本，您是否更新软件";					
				}
				okCancelDiaLog.setMessage(updateContent);
				okCancelDiaLog.show();
			}else if(action.equals("com.valrabex.getLocationBroadcast")){
				HomeBO homeBO=HomeBO.getInstance();
				// Passes handler unchanged; it is null unless setHandler was called.
				homeBO.connHaveShopsOf600(activity, handler);
			}
		}
	}	
	public TextView getTextView() {
		return textView;
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
	public BaseHandler getHandler() {
		return handler;
	}
	public void setHandler(BaseHandler handler) {
		this.handler = handler;
	}
	
}
