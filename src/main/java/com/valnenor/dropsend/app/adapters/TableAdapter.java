/*
 * Builds rows by hand inside a LinearLayout rather than a ListView, inflating resID for each
 * string or contact and writing the text into tvFileName. The contact variants also keep the
 * inflated rows in views, so removeContact, removeLastContact and unselectedAll can reach them
 * later. With a listener, a row click toggles its remove button, and clicking that button reports
 * the contact to the listener.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.contacts.Contact;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TableAdapter {

	private final int resID;

	private final LayoutInflater inflater;
	private final LinearLayout container;

	/**
	 * Holds only rows added by the fillContacts methods; fillData clears the container but leaves
	 * this list as it is.
	 */
	private List<View> views;

	public interface OnContactRemoveListener{
		void onRemoveContact(Contact contact);
		void onCancelContact(Contact contact);
	}

	public TableAdapter(Context context, final LinearLayout container, final int resID) {
		this.container = container;
		this.resID = resID;

		inflater = LayoutInflater.from(context);
		views = new LinkedList<View>();
	}

	public void fillData(List<String> data) {
		container.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			container.addView(getRowView(data.get(i)));
		}
	}

	public void fillContacts(List<Contact> data) {
		// The row's tag is the Contact itself, while the listener variant below stores the remove
		// button in the tag instead.
		views.clear();
		container.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			final View view = getRowView(data.get(i).getEmail());
			view.setTag(data.get(i));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Contact contact = (Contact) v.getTag();
				}
			});

			views.add(view);
			container.addView(view);
		}
	}

	/**
	 * Every row layout must contain ibRemove, or findViewById returns null here.
	 */
	public void unselectedAll(){
		for (int i = 0; i < views.size(); i++) {
			ImageButton ibRemove = (ImageButton) views.get(i).findViewById(R.id.ibRemove);
			ibRemove.setVisibility(View.INVISIBLE);
		}
	}

	public void fillContacts(List<Contact> data, final OnContactRemoveListener onContactRemoveListener) {
		views = new ArrayList<View>();
		container.removeAllViews();

		for (int i = 0; i < data.size(); i++) {
			final View view = getRowView(data.get(i).getEmail());

			// Tag chain: the row's tag is its remove button, and the button's tag is the Contact,
			// so each click handler can reach both.
			final ImageButton ibRemove = (ImageButton) view.findViewById(R.id.ibRemove);
			ibRemove.setTag(data.get(i));
			view.setTag(ibRemove);

			view.setOnClickListener(new View.OnClickListener() {

				OnContactRemoveListener mOnContactRemoveListener = onContactRemoveListener;

				@Override
				public void onClick(final View v) {
					final ImageButton ibRemove = (ImageButton) v.getTag();

					final Contact contact = (Contact) ibRemove.getTag();

					// onCancelContact is reported before the button visibility flips.
					if(v.getVisibility() == View.VISIBLE){
						mOnContactRemoveListener.onCancelContact(contact);
					}

					// Each click alternates the remove button between VISIBLE and INVISIBLE.
					int visible = ibRemove.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
					ibRemove.setVisibility(visible);

					ibRemove.setOnClickListener(new View.OnClickListener() {
						View itemView = v;

						@Override
						public void onClick(View v) {
							Contact contact = (Contact) v.getTag();
							views.remove(v);

							// onRemoveContact is only reported while the button is visible.
							if(v.getVisibility() == View.VISIBLE){
								mOnContactRemoveListener.onRemoveContact(contact);
							}
						}
					});
				}
			});

			views.add(view);
			container.addView(view);
		}
	}

	/**
	 * Only an empty list is checked, so position must still be within range.
	 */
	public boolean removeContact(int position){
		if(views.size() == 0){
			return false;
		}

		container.removeView(views.get(position));
		views.remove(position);
		return true;
	}

	/**
	 * Returns false when no rows are tracked; otherwise it drops the newest row from both the
	 * container and views.
	 */
	public boolean removeLastContact(){
		if(views.size() == 0){
			return false;
		}

		container.removeView(views.get(views.size() - 1));
		views.remove(views.size() -1);

		return true;
	}

	public void fillData(String[] data) {
		container.removeAllViews();

		for (int i = 0; i < data.length; i++) {
			container.addView(getRowView(data[i]));
		}
	}

	private View getRowView(String text) {
		// resID must contain a TextView with id tvFileName.
		View rowView = inflater.inflate(resID, null, false);
		((TextView) rowView.findViewById(R.id.tvFileName)).setText(text);

		return rowView;
	}

}
