/*
 * Binds the in-memory list of saved discount entries to list rows, one row per entry in list
 * order. Each row shows the shop name and an optional rate. It also shows either the received text
 * or a message built from the shop fields, an expired marker from the business layer's date check,
 * and a forward button that shares exactly the text shown. The owning activity supplies the list
 * through setList, and it also supplies the database helper used when a row's received text is
 * updated.
 */
package com.valrabex.discountbag;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valrabex.R;

import java.util.List;

/**  
* <p>Title: DiscountBagAdapter</p>  
* <p>Description: 折扣提示列表</p>  
*/
public class DiscountBagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DiscountBag> list;
	private DiscountBagBO discountBagBO;
	private DiscountBagListActivity context;
	
	public DiscountBagAdapter(DiscountBagListActivity context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.discountBagBO = DiscountBagBO.getInstance();

	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows before setList is called.
		return list != null?list.size(): 0;
	}

	@Override
	public DiscountBag getItem(int position) {
		return list != null? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setList(List<DiscountBag> list){
		// Keeps the caller's list reference rather than a copy, then asks the view to rebind.
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	/** 更新列表中指定键的数据的送有码内容，并保存到数据库 */
	public void updateLastDiscountBagSmsContent(String str, int key) {
		if (list != null) {
			// Linear search that stops at the first entry with that key; if none matches, nothing
			// is written to the database or the list.
			for(int i = 0; i < list.size(); i++){
				DiscountBag discountBag = getItem(i);
				if (discountBag != null && discountBag.getKey() == key) {
					discountBagBO.updateDiscountBagSmsContent(context.appInfo.getSqlHelper(),str, discountBag.getKey());
					
					discountBag.setSmsContent(str);
					
					break;
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		
		// Rows are recycled, so every view below is reset on each bind, including visibility and
		// the click listener; otherwise values from an earlier entry would linger.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.discountlibrary_list_item, null);
			
			mHolder = new Holder();
			mHolder.shopname = (TextView) convertView.findViewById(R.id.discountlibrary_shopname);
			mHolder.discountValue = (TextView) convertView.findViewById(R.id.discountlibrary_discount_value);
			mHolder.content = (TextView) convertView.findViewById(R.id.discountlibrary_content);
			mHolder.expired = (TextView) convertView.findViewById(R.id.discountlibrary_expired_prompt);
			mHolder.forwarding = (Button) convertView.findViewById(R.id.discountlibrary_forwarding);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		DiscountBag discountBag = getItem(position);
		mHolder.shopname.setText(discountBag.getShopName());
		
		String shopSort = discountBag.getShopSort();
		// Only entries whose sort equals the long-term category literal show a rate; all others
		// get blank text.
		if (shopSort != null && shopSort.equals("长期折扣")) {
			mHolder.discountValue.setText(discountBag.getDiscountRate()+"折");
		} else {
			mHolder.discountValue.setText("");
		}
		
		/** 展示送的信息 */
		if (discountBag.getSmsContent().equals("")) {
			String contact = discountBag.getContact();
			// The contact label is added only when a contact exists, so an empty contact adds
			// nothing to the composed message.
			if (!contact.equals("")) {
				contact = "负责人：" + contact;
			}
			
			mHolder.content.setText("凭此到：" + discountBag.getShopName() +
									discountBag.getDiscountRate() + "折" +
									discountBag.getMobile()+ contact +
									discountBag.getAddress() + "，" + 
									discountBag.getDiscountContent());
		}else {//展示送有码的信息
			mHolder.content.setText(discountBag.getSmsContent());
		}
		
		/** 转发短信的点击事件 */
		final String message = mHolder.content.getText().toString();
		mHolder.forwarding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discountBagBO.forwardingMessage(context, message);
			}
		});
		
		//展示是否过期
		if (discountBagBO.isExpired(discountBag.getSendDateTime())) {
			mHolder.expired.setVisibility(View.VISIBLE);
		}else{
			mHolder.expired.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class Holder{
		TextView shopname,discountValue,content,expired;
		Button forwarding;
	}
}
