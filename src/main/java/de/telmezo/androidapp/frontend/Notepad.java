/*
 * Tab screen inside MainTabHost that shows the application's notepad entries in a list and lets
 * the user add or edit manual entries through a text field or add entries from a barcode scan.
 * onCreate only triggers the offers.json update check; createActivityUI builds the whole UI and
 * runs again from onResume and on configuration changes. Every change goes through the
 * application's notepad and is followed by notifyListChanged, which refreshes the adapter, the tab
 * bubble and the empty-list hints. The notepad is saved to the files directory in onPause and read
 * back in onResume, and the editing fields decide whether the text field updates an existing entry
 * or adds a new one.
 */
package de.telmezo.androidapp.frontend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jwetherell.quick_response_code.CaptureActivity;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.database.NotepadEntry;
import de.telmezo.androidapp.api.JsonLoader;

import java.util.List;

public class Notepad extends BasicReicheltActivity implements View.OnLongClickListener, ReloadListener {
	static final String TAG = Notepad.class.getSimpleName();

	private EditText entryField;
	private ListView listView;
	private NotepadAdapter adapter;

	/**
	 * True while the text field holds the text of an existing manual entry; addManualItem then
	 * updates editingItem instead of adding. Kept in the instance state under "IS_EDIT".
	 */
	private boolean editing;
	private NotepadEntry editingItem;
	/**
	 * Row the list scrolls to after a change; set from the context menu, a row tag, or the former
	 * last row before adding.
	 */
	private int editingPosition;
	private ImageView arrowRight;
	private ImageView hintAddText;
	private ImageView arrowLeft;
	private ImageView hintScanText;

	/**
	 * Taken from getParent in createActivityUI; the cast requires this activity to be hosted by
	 * MainTabHost.
	 */
	MainTabHost tabHost;
	ProgressDialog progressDialog;
	ImageButton scanButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		JsonLoader.needsUpdate(application, "offers.json", false, new OffersLoadCallback(this));
	}

	@Override
	public void createActivityUI() {
		Log.d(TAG, "createActivityUI():");

		/* hide keyboard if activated */
		InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// entryField is null on the first call, before the layout exists, so the keyboard is only
		// hidden on later rebuilds.
		if (imManager != null && entryField != null)
			imManager.hideSoftInputFromWindow(entryField.getWindowToken(), 0);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		tabHost = (MainTabHost) this.getParent();
		tabHost.setPermissionCallback(this);
		setContentView(R.layout.notepad_view);

		listView = (ListView) findViewById(R.id.lv_notepad);
		List<NotepadEntry> notepadEntries = application.getNotepad().getEntries();
		adapter = new NotepadAdapter(application, notepadEntries, this);
		listView.setAdapter(adapter);

		registerForContextMenu(listView);

		arrowRight = (ImageView) findViewById(R.id.overlay_notepad_arrow_right);
		hintAddText = (ImageView) findViewById(R.id.overlay_notepad_hint_add_text);
		arrowLeft = (ImageView) findViewById(R.id.overlay_notepad_arrow_left);
		hintScanText = (ImageView) findViewById(R.id.overlay_notepad_hint_scan_text);
		// Must come after the adapter and the four overlay views are set, since updateOverlays
		// reads the adapter count and changes all four.
		updateOverlays(false);

		entryField = (EditText) findViewById(R.id.et_new_entry);

		entryField.setOnEditorActionListener(new EditorActionListener(this));
		entryField.setOnClickListener(new EditTextClickListener(this));

		// A rebuilt UI always starts in add mode.
		editing = false;

		RelativeLayout touchRL = (RelativeLayout) findViewById(R.id.rl_add_manually);
		scanButton = (ImageButton) touchRL.findViewById(R.id.btn_start_scan);

		// enlarge touch detection on add button
		if (touchRL.getTouchDelegate() == null) {
			// Only posted when the freshly found layout has no touch delegate yet.
			touchRL.post(new PostRunnable(this));
		}

		scanButton.setOnClickListener(new ScanClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// adapter is null until createActivityUI has run once, so reading the notepad back from
		// the files directory is skipped until then.
		if (adapter != null) {
			application.getNotepad().load(application.getApplicationContext().getFilesDir());
			notifyListChanged();
		}
		// The UI is rebuilt on every resume, whether or not it was built before.
		createActivityUI();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d(TAG, "onConfigurationChanged");

		// Rebuilds the layout for the new configuration instead of letting the activity be
		// recreated.
		createActivityUI();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putBoolean("IS_EDIT", editing);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		editing = savedInstanceState.getBoolean("IS_EDIT");
	}

	/**
	 * The adapter is notified before updateOverlays, which decides from the adapter count.
	 */
	final void notifyListChanged() {
		Log.d(TAG, "notifyDataSetChanged()");

		adapter.notifyDataSetChanged();

		// update bubbles
		refreshTabs();

		// update overlays
		updateOverlays(false);
	}

	/**
	 * The hints show only for an empty list with an empty field: 0 entries and inputFilled false
	 * gives VISIBLE; 0 entries with inputFilled true, or 3 entries, gives GONE.
	 */
	final void updateOverlays(boolean inputFilled) {

		int overlayTrigger;
		if (adapter.getCount() == 0 && !inputFilled)
			overlayTrigger = View.VISIBLE;
		else
			overlayTrigger = View.GONE;

		arrowRight.setVisibility(overlayTrigger);
		hintAddText.setVisibility(overlayTrigger);
		arrowLeft.setVisibility(overlayTrigger);
		hintScanText.setVisibility(overlayTrigger);
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(entryField.getWindowToken(), 0);
		// Pairs with the load in onResume; both use the application's files directory.
		application.getNotepad().save(Notepad.application.getApplicationContext().getFilesDir());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		// When the menu info is not adapter info, the cast fails and no menu is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Log.e(TAG, "Error getting additional Menu Information; No context menu generated", e);
			return;
		}
		Log.d(TAG, "Fetching ContextMenu for position: " + info.position);

		NotepadEntry entry = adapter.getNote(info.position);

		if (entry != null) {
			// Item ids: 0 edit (manual entries only), 1 delete, 2 toggle done or revise done;
			// onContextItemSelected switches on these ids.
			menu.setHeaderTitle(entry.getItem());
			if (entry.getType().equals(ItemType.MANUAL))
				menu.add(0, 0, 0, R.string.menu_edit);
			menu.add(0, 1, 0, R.string.menu_delete);
			if (!entry.isDone())
				menu.add(0, 2, 0, R.string.menu_done);
			else
				menu.add(0, 2, 0, R.string.menu_revise_done);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(TAG, "Error getting additional Menu Information; No context menu generated", e);
			return false;
		}

		NotepadEntry entry = adapter.getNote(info.position);
		// Set for every choice so that editing scrolls the list to the chosen row.
		editingPosition = info.position;
		switch (item.getItemId()) {
		case 0:
			// startEditingManualItem does nothing for entries that are not MANUAL.
			startEditingManualItem(entry);
			return true;

		case 1:
			application.removeFromNotepad(entry);

			notifyListChanged();

			return true;

		case 2:
			// set done / set undone
			if (entry.isDone())
				entry.setDone(false);
			else
				entry.setDone(true);

			notifyListChanged();

			return true;
		}
		return false;
	}

	protected void showSendDialog() {

		// Each button listener gets this activity and the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Einkaufszettel versenden");

		LayoutInflater li = LayoutInflater.from(getApplicationContext());
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_send_options, null);

		builder.setView(layout);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();

		Button mailButton = (Button) layout.findViewById(R.id.btn_send_mail);
		mailButton.setOnClickListener(new SendMailListener(this, dialog));

		Button smsButton = (Button) layout.findViewById(R.id.btn_send_sms);
		smsButton.setOnClickListener(new SendSmsListener(this, dialog));

		Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel_send);
		cancelButton.setOnClickListener(new CancelSendListener(this, dialog));

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	protected void showClearDialog() {

		// Same dialog setup as showSendDialog, with the delete-all, delete-done and cancel
		// buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Einkaufszettel leeren");

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_delete_options, null);

		builder.setView(layout);
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();

		Button mailButton = (Button) layout.findViewById(R.id.btn_delete_all);
		mailButton.setOnClickListener(new DeleteAllListener(this, dialog));

		Button smsButton = (Button) layout.findViewById(R.id.btn_delete_done);
		smsButton.setOnClickListener(new DeleteDoneListener(this, dialog));

		Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel_delete);
		cancelButton.setOnClickListener(new CancelDeleteListener(this, dialog));

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	// send "refresh" in order to update notepad bubble
	protected void refreshTabs() {
		// tabHost is set in createActivityUI, so this needs the UI to be built first.
		tabHost.updateNotepadBubble();
	}

	public void startEditingManualItem(View v) {
		// The row index comes from the view's tag text, for example tag "3" edits row 3; a tag
		// that is not an integer throws NumberFormatException.
		editingPosition = Integer.parseInt(v.getTag().toString());
		startEditingManualItem(adapter.getNote(editingPosition));
	}

	/**
	 * Loads the entry's text into the field with the cursor at its end, shows the keyboard,
	 * scrolls to editingPosition and remembers the entry for addManualItem.
	 */
	private void startEditingManualItem(NotepadEntry entry) {
		if (entry.getType() == ItemType.MANUAL) {
			entryField.setText(entry.getItem());
			entryField.setSelection(entry.getItem().length());
			entryField.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(entryField, 0);

			listView.setSelection(editingPosition);
			editing = true;
			editingItem = entry;
		}
	}

	public void addManualItem(View v) {
		// Hides the empty-list hints at once; notifyListChanged later recomputes them with
		// inputFilled false.
		updateOverlays(true);
		String userInput = entryField.getText().toString().trim();

		// Blank input adds nothing and only focuses the field and toggles the keyboard.
		if ("".equals(userInput)) {
			Log.d(TAG, "leerer Input, rufe toggle SoftInput auf");
			entryField.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(entryField.getWindowToken(), 0, 0);
		} else {
			if (editing) {
				editingItem.setItem(userInput);
				editing = false;

				entryField.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(entryField.getWindowToken(), 0);
			} else {
				// Taken before the entry is added, for example 5 entries give row 4.
				editingPosition = adapter.getCount() - 1;
				application.addToNotepad(userInput, ItemType.MANUAL);
			}

			// The field is cleared in both cases, which also leaves the next submit in add mode.
			entryField.setText("");
			notifyListChanged();
			listView.setSelection(editingPosition);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click so it does not also count as a normal click.
		v.showContextMenu();
		return true;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		Log.d(TAG, "onActivityResult(): result code " + resultCode + " for request code " + reqCode);
		// Request code 2 is the one reload uses to start the scanner.
		if (reqCode == 2) {
			Log.d(TAG, "requestCode == 0");

			if (resultCode == RESULT_OK) {
				Log.d(TAG, "RESULT_OK");

				// The scanner returns its results as a string array under "SCAN_RESULT"; each
				// string becomes its own MANUAL entry.
				String[] contents = data.getStringArrayExtra("SCAN_RESULT");

				if (contents != null) {
					Log.d(TAG, "content: \n" + contents);
					// The scroll target is the former last row, so the scanned rows show below it.
					editingPosition = adapter.getCount() - 1;

					for (int i = 0; i < contents.length; i++) {

						application.addToNotepad(contents[i], ItemType.MANUAL);

						// The list is refreshed and scrolled after each added entry, not once at
						// the end.
						notifyListChanged();
						listView.setSelection(editingPosition);
					}

				} else {
					Log.e(TAG, "CaptureActivity returned null content");
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.d(TAG, "RESULT_CANCELLED");
			}
		}
	}

	@Override
	public void reload() {
		try {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");

			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG, anfe.getLocalizedMessage());
		}
	}
}
