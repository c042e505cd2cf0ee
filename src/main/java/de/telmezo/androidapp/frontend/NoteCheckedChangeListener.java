/*
 * Writes a row checkbox's state into its notepad entry, then redraws the list through the adapter
 * and asks the hosting Notepad to refresh its tabs.
 */
package de.telmezo.androidapp.frontend;

import android.view.ViewGroup;
import android.widget.CompoundButton;

import de.telmezo.androidapp.database.NotepadEntry;

class NoteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final NotepadAdapter adapter;
	final NotepadEntry note;
	final ViewGroup group;
					
	NoteCheckedChangeListener(NotepadAdapter adapter, NotepadEntry note, ViewGroup group) {
		this.adapter = adapter;
		this.note = note;
		this.group = group;
	}

		
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		if (isChecked) {
			note.setDone(true);
		} else {
			note.setDone(false);
		}

		// Redrawing rebuilds the row so the strike-through matches the new done state.
		adapter.notifyDataSetChanged();

		// Tabs aktualisieren
		((Notepad) group.getContext()).refreshTabs();
	}

}
