package de.telmezo.androidapp.frontend;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.telmezo.androidapp.api.ContentObject;
import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;

import org.json.JSONObject;

/**
 * Base of the app's screens: gives them the application and turns a loaded feed into their UI.
 */
public class BasicReicheltActivity extends Activity implements JsonResponseListener {

	/**
	 * The application, under both names that screens and listeners read.
	 */
	public static ReicheltApplication application;
	public static ReicheltApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so all screens share it. The application context is the same object for every
		// activity.
		application = (ReicheltApplication) getApplicationContext();
		app = application;
	}

	/**
	 * Hands the loaded data to the application, then shows it.
	 */
	@Override
	public void onResponse(String key, JSONObject response) {
		// The application comes first so onLoaded builds the UI from the updated lists.
		application.onResponse(key, response);
		// Runs even for a null response, rebuilding from what the lists already hold.
		onLoaded();
	}

	/**
	 * Called when the data of this screen is there.
	 */
	public void onLoaded() {
		createActivityUI();
	}

	public void createActivityUI() {
		buildUi();
	}

	/**
	 * Empty here. Screens override it to build their views.
	 */
	public void buildUi() {
	}

	/**
	 * Asks for the quantity of an item that is on the notepad already; OK sets its count.
	 */
	protected void showMultipleItemsDialog(ContentObject item, ItemType type, String title) {
		EditText quantity = new EditText(this);
		// Number keyboard with digits only, no sign.
		quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Starts at the stored count for this name, type and id.
		quantity.setText(String.valueOf(application.getNotepad().getCount(item.getName(), type, item.getId())));

		Button decrement = new Button(this);
		decrement.setText("-");
		decrement.setOnClickListener(new DecrementClickListener(this, quantity));
		Button increment = new Button(this);
		increment.setText("+");
		increment.setOnClickListener(new IncrementClickListener(this, quantity));

		LinearLayout layout = new LinearLayout(this);
		layout.addView(decrement);
		// Width 0 with weight 1 lets the field fill the space between the two buttons.
		layout.addView(quantity, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(increment);

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton("OK", new AddToNotepadListener(this, item, type, quantity))
				.setNegativeButton("Abbrechen", new NoOpClickListener(this))
				.show();
	}
}
