/*
 * Feeds notepad entries to a ListView, inflating a fresh notepad_list_row on every call instead of
 * reusing convertView. Each row shows an icon chosen by entry type, a checkbox bound to the
 * entry's done state, and the item text prefixed with its count; offers whose id is no longer in
 * the application's offer list get a gray title and an expired icon. The long-click listener
 * passed in is attached to each row with a non-null entry.
 */
package de.telmezo.androidapp.frontend;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.OfferList;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.database.NotepadEntry;

import java.util.List;

public class NotepadAdapter extends BaseAdapter {

	private List<NotepadEntry> notes;
	/**
	 * Offer list read once at construction; getView checks offer ids against its offersById map to
	 * tell current offers from expired ones.
	 */
	private OfferList dataSource;
	private View.OnLongClickListener longClickListener;

	/**
	 * Initialize note list adapter
	 */
	public NotepadAdapter(ReicheltApplication application,
			List<NotepadEntry> notes, View.OnLongClickListener onLongClickListener) {

		this.dataSource = application.getOfferList();
		this.notes = notes;

		this.longClickListener = onLongClickListener;

		Log.d("NotesListAdapter", "Instantiated NotesListAdapter with elements: " + notes.size());
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return getNote(position);
	}

	public NotepadEntry getNote(int position) {
		return notes.get(position);
	}

	
	/* Offers use their offer id as item id, all other entries
	 * simply use their position in the list.
	 */
	@Override
	public long getItemId(int position) {
		NotepadEntry note = notes.get(position);

		if (note.getType() == ItemType.OFFER) {
			// A non-numeric offer id throws NumberFormatException here.
			return Integer.parseInt(note.getItemId());
		} else {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d("NotesListAdapter", "Item at position: " + position);

		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating fresh each time means nothing carries over from another entry's row, so
		// strike-through and gray text need no reset.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.notepad_list_row, parent, false);
		TypefacedTextView tv_title = (TypefacedTextView) rl
				.findViewById(R.id.tv_notes_list_title);
		int listIcon = 0;
		ImageView listIcon_iv;

		NotepadEntry note = getNote(position);

		if (note != null) {

			// Strikethrough
			if (note.isDone() == true) {
				Log.d("NotesListAdapter", "Title LC: " + tv_title.getLineCount());

				rl.findViewById(R.id.iv_overlay_noteslist_done);
				tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}

			switch (note.getType()) {
			// default is written first, but the switch still matches the OFFER and RECIPE cases;
			// every other type gets the edit icon.
			default:
				listIcon = R.drawable.ic_grocerylist_edit;
				break;
			case OFFER:
				if (dataSource.getOffersById().containsKey(note.getItemId())) {
					listIcon = R.drawable.ic_grocerylist_offers;
				} else {
					listIcon = R.drawable.ic_grocerylist_offers_expired;
					tv_title.setTextColor(parent.getResources().getColor(R.color.notepad_gray));
				}

				break;
			case RECIPE:
				listIcon = R.drawable.ic_grocerylist_recipes;
				break;
			}

			listIcon_iv = (ImageView) rl.findViewById(R.id.iv_notes_icon);
			listIcon_iv.setImageResource(listIcon);
			listIcon_iv.setTag(position);

			// Checkbox for the done state of the row
			CheckBox done = (CheckBox) rl.findViewById(R.id.cb_noteslist_done);
			done.setChecked(note.isDone());
			// The listener is attached after setChecked, so setting the initial state does not
			// fire it.
			done.setOnCheckedChangeListener(
					new NoteCheckedChangeListener(this, note, parent));

			String item = note.getItem();
			// A count of 3 for "Milk" shows "3x Milk"; a count of 1 or less shows the bare item.
			if (note.getCount() > 1) {
				item = note.getCount() + "x " + item;
			}
			tv_title.setText(item);

			rl.setOnLongClickListener(longClickListener);
		} else {
			tv_title.setText("Null - ITEM");
		}

		return rl;
	}
}
