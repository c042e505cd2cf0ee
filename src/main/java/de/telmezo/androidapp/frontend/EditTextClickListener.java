/*
 * Tapping the text field asks the notepad to update its overlays, passing true.
 */
package de.telmezo.androidapp.frontend;

import android.view.View;

class EditTextClickListener implements View.OnClickListener {
	final Notepad notepad;

	EditTextClickListener(Notepad notepad){
		this.notepad = notepad;
	}
	
	@Override
	public void onClick(View v) {
		notepad.updateOverlays(true);
	}

}
