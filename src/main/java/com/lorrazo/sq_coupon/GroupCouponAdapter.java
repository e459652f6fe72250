/*
 * Binds each map in the caller's list to a row with two text fields and a delete icon. Typing
 * writes straight back into that row's map under "gradient" and "value". Confirming the delete
 * dialog removes the map from the same list and redraws. Each field keeps its active watcher in
 * its own tag, so a recycled row can detach the previous row's watcher before new text is set.
 */
package com.lorrazo.sq_coupon;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.sq_common.util.ViewHolder;
import com.lorrazo.sq_events.R;

import java.util.List;
import java.util.Map;

public class GroupCouponAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself, not a copy: edits and deletions made here are visible to whoever
	 * passed it in.
	 */
	private List<Map<String, Object>> items = null;
	public GroupCouponAdapter(Context context,List<Map<String, Object>> items){
		this.context = context;
		this.items  = items;
	}
	
	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// With an empty list, the incoming convert view is handed back unchanged, which may be
		// null.
		if(items.size() == 0)
			return view;
		ViewHolder vh=null;
		// A fresh row inflates the item layout through a new ViewHolder; a recycled row reuses the
		// holder stored in its tag.
		if(view==null){
			vh=new ViewHolder(context,R.layout.act_sq_groupconpon_public_item);
			view=vh.getConvertView();
		}else vh=(ViewHolder)view.getTag();
		
		final EditText et_number =(EditText)vh.getView(R.id.et_number);
		final EditText et_fare =(EditText)vh.getView(R.id.et_fare);
		ImageView iv_del = (ImageView)vh.getView(R.id.iv_del);
		
		// drop the watcher of the recycled view before binding the new row
		TextWatcher oldNumberWatcher = (TextWatcher) et_number.getTag();
		if(oldNumberWatcher != null){
			et_number.removeTextChangedListener(oldNumberWatcher);
			et_number.setTag(null);
		}
		// The watcher captures the final position, so every keystroke updates the map of the row
		// this view was last bound to.
		TextWatcher numberWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				items.get(position).put("gradient",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}};
		// Keeping the watcher in the tag is what lets the removal step above find and detach it on
		// the next bind.
		et_number.setTag(numberWatcher);
		et_number.addTextChangedListener(numberWatcher);
		// Text is set after the new watcher is attached, so this fires onTextChanged once and
		// writes the displayed string back under "gradient".
		et_number.setText(DataConvertUtil.toNonNullString(items.get(position).get("gradient")));
		
		TextWatcher oldFareWatcher = (TextWatcher) et_fare.getTag();
		if(oldFareWatcher != null){
			et_fare.removeTextChangedListener(oldFareWatcher);
			et_fare.setTag(null);
		}
		TextWatcher fareWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				items.get(position).put("value",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}};
		et_fare.setTag(fareWatcher);
		et_fare.addTextChangedListener(fareWatcher);
		et_fare.setText(DataConvertUtil.toNonNullString(items.get(position).get("value")));
		
		iv_del.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Deletion only happens on the positive button; the negative button passes a null
				// listener and just closes the dialog.
				UserApp.createDialogBuilder(context).setTitle("删除")
				.setMessage("您确定要删除该步骤吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removing shifts later items down: deleting position 1 of 3 moves the old
						// item 2 to index 1, and notifyDataSetChanged rebinds so the watchers
						// capture the new positions.
						items.remove(position);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("取消", null).show();
			}});
		return view;
	}

}
