/*
 * Binds a list of Address objects to radio-button rows so the user can pick one delivery address
 * and edit any of them. The checked row index lives in selectedPosition. Whenever the checked row
 * is bound, its Address is copied into the static addres_obj and written as JSON to private shared
 * preferences. Clicking a radio stores the tapped index and calls notifyDataSetChanged, so the
 * newly checked row is saved on the next bind. The edit button opens Activity_BillingAddress with
 * that row's Address as an extra.
 */
package com.calrovex.bookganga.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calrovex.bookganga.Activity_BillingAddress;
import com.calrovex.bookganga.R;
import com.calrovex.bookganga.pojo.Address;

import java.util.ArrayList;

public class AdapterAddress extends BaseAdapter 
{
	private Context context;
	private ArrayList<Address> addressArrayList;
	private LayoutInflater layoutInflater;
	/**
	 * Static, so other classes can read the last chosen address without a reference to this
	 * adapter. It is set both when a checked row binds and when a radio is clicked.
	 */
	public static Address addres_obj=null;
	/**
	 * Starts at 0, so the first address is checked and saved as soon as its row is first drawn.
	 */
	int selectedPosition=0;
	
	/**
	 * Name of the private preferences file in which the chosen address is kept as JSON under
	 * "Address_Information".
	 */
	public final String MY_PREFS_NAME = "Address_SharedPreferences";
	SharedPreferences address_SharedPref;

	public AdapterAddress(Context context, ArrayList<Address> addressArrayList2)
	{	
			this.context=context;
			this.addressArrayList=addressArrayList2;
			layoutInflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			address_SharedPref = context.getSharedPreferences(MY_PREFS_NAME, context.MODE_PRIVATE);
	}

	@Override
	public int getCount() 
	{
		return addressArrayList.size();
	}

	@Override
	public Object getItem(int arg0) 
	{
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}
	
	public class Holder
	{
		TextView txt_name,txt_add1,txt_add2,txt_add3,txt_mobno ;
		Button bt_edtAddress;
		RadioButton radiobt_select;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		Holder hldr = new Holder();
		// Row views are looked up only when a row is inflated and are then cached in the tag. A
		// recycled row gets back its earlier Holder, and the fresh one made above is dropped.
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.layout_multiple_addressview, null); 
			hldr.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
			hldr.txt_add1=(TextView)convertView.findViewById(R.id.txt_add1);
			hldr.txt_add2=(TextView)convertView.findViewById(R.id.txt_add2);
			hldr.txt_add3=(TextView)convertView.findViewById(R.id.txt_add3);
			hldr.txt_mobno=(TextView)convertView.findViewById(R.id.txt_mobno);
			hldr.bt_edtAddress =(Button)convertView.findViewById(R.id.bt_edt_add);
			hldr.radiobt_select =(RadioButton)convertView.findViewById(R.id.radio_add);
			convertView.setTag(hldr);
		}
		else
		{
			hldr=(Holder)convertView.getTag();
		}
		
		hldr.txt_name.setText(addressArrayList.get(position).getName());
		hldr.txt_add1.setText(addressArrayList.get(position).getAddressLine1());
		
		// An empty second address line hides its view. The other branch must set VISIBLE again
		// because a recycled row may have been hidden for an earlier address.
		if(addressArrayList.get(position).getAddressLine2().toString().equals(""))
		{
			hldr.txt_add2.setVisibility(View.GONE);
		}
		else
		{
			hldr.txt_add2.setVisibility(View.VISIBLE);
			hldr.txt_add2.setText(addressArrayList.get(position).getAddressLine2());
		}
		
		// City, state, country and PIN/ZIP are joined with single spaces, for example "Pune
		// Maharashtra India 411001".
		hldr.txt_add3.setText(addressArrayList.get(position).getCityName()+" "+addressArrayList.get(position).getStateName()+" "+addressArrayList.get(position).getCountryName()+" "+addressArrayList.get(position).getPINZIPCode());
		
		// With no landline only the mobile number shows; otherwise both show as "mobile  / phone".
		if(addressArrayList.get(position).getPhoneNumber().equals("")){
			hldr.txt_mobno.setText(addressArrayList.get(position).getMobileNumber());
		}else{
		
		hldr.txt_mobno.setText(addressArrayList.get(position).getMobileNumber()+"  / "+addressArrayList.get(position).getPhoneNumber());
		}
		hldr.radiobt_select.setChecked(position == selectedPosition);
		// The row index is carried in the radio's tag so the click listener can read which row was
		// tapped.
		hldr.radiobt_select.setTag(position);
		
		
		// The address is saved while the row is bound. The checked address is therefore written
		// every time its row is drawn, including the default row 0 on first display.
		if(hldr.radiobt_select.isChecked()){
			addres_obj=addressArrayList.get(position);
			
			saveAddressToSp();
		}
		
		hldr.radiobt_select.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// Records the tapped index and the matching Address. notifyDataSetChanged then
				// rebinds the visible rows, which unchecks the old row and saves the new selection
				// through the bind path above.
				selectedPosition=(Integer) arg0.getTag();
				 addres_obj=addressArrayList.get(position);
				notifyDataSetChanged();
			}
		});
		
		hldr.bt_edtAddress.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				Intent intent= new Intent(context,Activity_BillingAddress.class);
				// Passing the Address as an extra requires it to be Serializable or Parcelable,
				// because putExtra has no other overload that accepts it.
				intent.putExtra("AddressObj", addressArrayList.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
		/**
		 * Serialises the static addres_obj with Gson and overwrites the single stored entry.
		 * commit writes synchronously on the calling thread, which here is the thread running
		 * getView.
		 */
		private void saveAddressToSp() {
			// convert it to Json string
			String JSonString = new Gson().toJson(addres_obj);

			// save the selected address to the app prefs
			SharedPreferences.Editor editor = address_SharedPref.edit();
			editor.putString("Address_Information", JSonString);
			editor.commit();
	}
}
