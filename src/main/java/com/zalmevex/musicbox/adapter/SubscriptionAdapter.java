/*
 * Shows subscription plans from HeaderMap items as grid cells. Each cell holds a price and a
 * period made of "days" followed by the localized days word. A price containing ".00" loses an
 * all-zero fraction before display. Any other price, and any price whose trimming throws, is shown
 * as stored.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class SubscriptionAdapter extends BaseAdapter
{
	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position + 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		HeaderMap item = (HeaderMap)items.get(position);

		if (convertView == null)
			convertView = inflater.inflate(R.layout.template_subs_grid_item, null);

		String sPrice = item.getString("price");
		try
		{
			String vari = sPrice;
			// A price without ".00" throws on purpose, so the empty catch skips formatting and
			// sPrice keeps its stored text.
			if(!vari.contains(".00"))
				throw new Exception();
			
			String entirePrice = vari.substring(0,vari.indexOf("."));
			String decimal = vari.substring(vari.indexOf(".") + 1,vari.length());
			
			String lStr = "";
			String dStr = "";
			
			// Splits the text after the first dot into its digits and its letters, dropping spaces
			// and other signs; "5.00 USD" gives dStr "00" and lStr "USD".
			for( int i = 0 ; i < decimal.length() ; i++ )
			{
				char c = decimal.charAt( i );
				if( Character.isDigit(c) )
				{
					dStr += c;
				}
				
				if( Character.isLetter(c) )
				{
					lStr += c;
				}
			}
			
			// A fraction of "00" or "000" is dropped: "5.00 USD" becomes "5USD" and "12.000EUR"
			// becomes "12EUR".
			if(dStr.length() == 2 && dStr.equalsIgnoreCase("00"))
			{
				vari = entirePrice + lStr;
			}
			else if(dStr.length() == 3 && dStr.equalsIgnoreCase("000"))
			{
				vari = entirePrice + lStr;
			}
			else
			{
				// Any other fraction keeps its digits after the dot, so "3.005" stays "3.005".
				vari = entirePrice + "." + dStr + lStr;
			}
			
			sPrice = vari;
			
		}
		catch (Exception e)
		{
		}
		
		
		TextView drawerText = (TextView) convertView.findViewById(R.id.grid_item_price);
		drawerText.setText(sPrice);
		drawerText = (TextView) convertView.findViewById(R.id.grid_item_period);
		
		
		String days =  item.getString("days");		
		// The period reads as the "days" value, a space, then the localized days string.
		drawerText.setText(days + " " + context.getString(R.string.days));
		
		convertView.setTag(item);
		return convertView;
	}

	public void setItems(Vector items)
	{
		 this.items = items;
	}

	public void release()
	{
		items.clear();
		items = null;
	}
	
	public Vector getItems()
	{
		return items;
	}

	public void clearItems()
	{
		items.clear();
	}
	
	public SubscriptionAdapter(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	private LayoutInflater inflater = null;
	private Context context = null;
	Vector items = new Vector();
}
