/*
 * Drives the notepad tab through its host and checks the list, badge, hint overlay, clear and send
 * dialogs, and the barcode scan, then tests NotepadDatabase directly. The helpers share the host
 * field that openNotepad sets, so every UI test must call openNotepad before choose or bubble.
 * Entries are added by typing into the new-entry field and confirming it. Rows are read back
 * through the ListView, and the tests also check the application's notepad database.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.jwetherell.quick_response_code.CaptureActivity;

import de.telmezo.androidapp.application.ReicheltApplication;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.database.NotepadDatabase;
import de.telmezo.androidapp.database.NotepadEntry;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.Notepad;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notepad tab's entries, clear, send and scan, and the notepad's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

	/**
	 * Set by openNotepad; choose and bubble read header views through it, so they fail with a null
	 * host if called first.
	 */
	private MainTabHost host;

	/** Starts the app, opens the notepad tab and types the entries. */
	private Notepad openNotepad(String... entries) {
		// The host activity is started anew for each test; tab index 3 is the one this class
		// treats as the notepad.
		host = StandIn.startApp();
		host.getTabHost().setCurrentTab(3);
		// Waits until the notepad layout is inflated, because the list is looked up right after.
		StandIn.waitFor(() -> host.getCurrentActivity().findViewById(R.id.lv_notepad) != null);
		Notepad notepad = (Notepad) host.getCurrentActivity();
		for (String entry : entries) {
			type(notepad, entry);
		}
		return notepad;
	}

	/** Taps the header button and the dialog's button; returns the dialog. */
	private Dialog choose(int headerButton, int dialogButton) {
		host.findViewById(headerButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(dialogButton).performClick();
		return dialog;
	}

	/**
	 * Setting the text alone adds nothing; the test relies on the DONE editor action to take the
	 * field's text as an entry.
	 */
	private static void type(Notepad notepad, String text) {
		EditText field = notepad.findViewById(R.id.et_new_entry);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static View row(Notepad notepad, int position) {
		ListView list = notepad.findViewById(R.id.lv_notepad);
		// Robolectric does not lay out ListView children by itself; populateItems fills them so
		// getChildAt returns the row at this position instead of null.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static TextView title(Notepad notepad, int position) {
		return row(notepad, position).findViewById(R.id.tv_notes_list_title);
	}

	private String bubble() {
		// Reads the host view with id 12500 and returns its text only while it is visible, so a
		// hidden badge reads as an empty string.
		TextView bubble = host.findViewById(12500);
		return bubble.getVisibility() == View.VISIBLE ? bubble.getText().toString() : "";
	}

	/**
	 * Long-presses a row and clicks the menu item whose label equals choice. It throws an
	 * AssertionError when no item matches, so a renamed menu label fails loudly instead of
	 * silently clicking nothing.
	 */
	private static void longPressChoose(Notepad notepad, int position, String choice) {
		row(notepad, position).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (choice.equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + choice);
	}

	@Test
	public void entriesAreAddedEditedMarkedDoneAndDeleted() {
		// Opens with no entries, so the hint overlay shows and the badge reads empty.
		Notepad notepad = openNotepad();
		View hint = notepad.findViewById(R.id.overlay_notepad_hint_add_text);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("", bubble());

		// The first Milch comes from the DONE action and the second from the button at child index
		// 2 of the manual-add row. Both add the same text, so they merge into one entry shown as
		// "2x Milch".
		type(notepad, "Milch");
		EditText field = notepad.findViewById(R.id.et_new_entry);
		field.setText("Milch");
		((ViewGroup) notepad.findViewById(R.id.rl_add_manually)).getChildAt(2).performClick();
		// Whitespace alone is expected to add nothing; the entry count stays 2 below.
		type(notepad, "  ");
		field.setText("Brot");
		// A key-down and key-up of Enter on the field is a third way of confirming input; it adds
		// Brot.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("2x Milch", title(notepad, 0).getText().toString());
		// count(false) counts entries, not quantities: the merged Milch and Brot give 2.
		assertEquals(2, StandIn.app().getNotepad().count(false));
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals("2", bubble());

		// Tapping a row's icon loads its text into the field for editing. Typing then replaces
		// that entry instead of adding a new one, so the count stays 2.
		row(notepad, 1).findViewById(R.id.iv_notes_icon).performClick();
		assertEquals("Brot", field.getText().toString());
		type(notepad, "Butter");
		assertEquals("Butter", title(notepad, 1).getText().toString());
		assertEquals(2, StandIn.app().getNotepad().count(false));

		// Ticking the box strikes the title through and drops the badge from 2 open entries to 1.
		row(notepad, 0).findViewById(R.id.cb_noteslist_done).performClick();
		assertTrue((title(notepad, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("1", bubble());
		// The menu labels are German: "Nicht erledigt" reopens, "Erledigt" marks done, "Löschen"
		// deletes.
		longPressChoose(notepad, 0, "Nicht erledigt");
		assertEquals("2", bubble());
		longPressChoose(notepad, 1, "Erledigt");
		assertTrue(StandIn.app().getNotepad().getEntries().get(1).isDone());
		// Row 1 is deleted before row 0 so that position 0 still points at the remaining row;
		// deleting row 0 first would leave no row at position 1.
		longPressChoose(notepad, 1, "Löschen");
		longPressChoose(notepad, 0, "Löschen");
		assertEquals(0, StandIn.app().getNotepad().count(false));
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("", bubble());
	}

	@Test
	public void pauseSavesResumeReadsBackAndGoneOffersShowExpired() {
		ReicheltApplication app = StandIn.app();
		// Two offers go on the notepad before the tab opens. The test expects id 1001 to show the
		// normal offer icon, while id 999 gets the expired icon and gray text.
		app.addToNotepad("Äpfel Elstar", ItemType.OFFER, "1001");
		app.addToNotepad("Alte Birnen", ItemType.OFFER, "999");
		Notepad notepad = openNotepad();
		ImageView current = row(notepad, 0).findViewById(R.id.iv_notes_icon);
		ImageView gone = row(notepad, 1).findViewById(R.id.iv_notes_icon);
		assertEquals(R.drawable.ic_grocerylist_offers, shadowOf(current.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_grocerylist_offers_expired, shadowOf(gone.getDrawable()).getCreatedFromResId());
		assertEquals(notepad.getColor(R.color.notepad_gray), title(notepad, 1).getCurrentTextColor());

		row(notepad, 0).findViewById(R.id.cb_noteslist_done).performClick();
		// Leaving the tab and clearing the in-memory notepad checks that the done flag comes back
		// from what was saved. On return both entries reappear, the first one done, and the badge
		// counts only the open entry.
		host.getTabHost().setCurrentTab(0);
		app.getNotepad().clear();
		host.getTabHost().setCurrentTab(3);
		assertEquals(2, app.getNotepad().count(false));
		assertTrue(app.getNotepad().getEntries().get(0).isDone());
		assertEquals("1", bubble());
	}

	@Test
	public void clearDialogDeletesDoneOrAllOrNothing() {
		Notepad notepad = openNotepad("Milch", "Brot");
		// Marks Milch done in the database directly, so the clear dialog has exactly one done
		// entry to remove.
		StandIn.app().getNotepad().getEntries().get(0).setDone(true);
		int delete = R.id.btn_notepad_delete_options;
		assertEquals(View.VISIBLE, host.findViewById(delete).getVisibility());

		// Cancel closes the dialog and leaves both entries.
		assertFalse(choose(delete, R.id.btn_cancel_delete).isShowing());
		assertEquals(2, StandIn.app().getNotepad().count(false));

		// "Delete done" removes only Milch, so Brot moves up to row 0.
		choose(delete, R.id.btn_delete_done);
		assertEquals("Brot", title(notepad, 0).getText().toString());
		assertEquals(1, StandIn.app().getNotepad().count(false));

		choose(delete, R.id.btn_delete_all);
		assertEquals(0, StandIn.app().getNotepad().count(false));
		assertEquals("", bubble());
	}

	@Test
	public void sendDialogSendsOpenEntriesByMailOrSms() {
		// The two Milch lines merge, giving the entries Milch (count 2), Brot and Eier; Brot at
		// index 1 is then marked done.
		Notepad notepad = openNotepad("Milch", "Milch", "Brot", "Eier");
		StandIn.app().getNotepad().getEntries().get(1).setDone(true);
		int send = R.id.btn_notepad_send_options;

		choose(send, R.id.btn_send_mail);
		// The mail goes out wrapped in a chooser intent, so the send intent is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(notepad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Mein Reichelt Einkaufszettel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the open entries Milch and Eier are listed, with no count prefix, between a fixed
		// heading and a fixed closing text.
		assertEquals("Einkaufszettel\n\nMilch\nEier\n\n\nNicht vergessen: Pfandbon und Deutschlandkarte vorlegen!"
				+ "\n\nSollten Sie nicht alle Artikel erhalten haben, wenden Sie sich bitte an die Filialleitung."
				+ " In den meisten Fällen können wir Ihnen das Produkt beschaffen oder einen geeigneten Ersatz"
				+ " empfehlen.\n\nVielen Dank für Ihren Einkauf!", mail.getStringExtra(Intent.EXTRA_TEXT));

		choose(send, R.id.btn_send_sms);
		// Each call to getNextStartedActivity takes one started intent, so this reads the SMS
		// chooser after the mail chooser was taken.
		Intent sms = shadowOf(notepad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Each open entry is followed by a newline, including the last.
		assertEquals("Milch\nEier\n", sms.getStringExtra("sms_body"));

		assertFalse(choose(send, R.id.btn_cancel_send).isShowing());
		// Cancel starts nothing; the two earlier intents were already taken, so the queue is
		// empty.
		assertNull(shadowOf(notepad).getNextStartedActivity());
	}

	@Test
	public void scanAsksForTheCameraAndAddsTheCodes() throws Exception {
		Notepad notepad = openNotepad();
		View scan = notepad.findViewById(R.id.btn_start_scan);
		// Without a camera feature, the scan button only shows a toast.
		shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		scan.performClick();
		assertEquals("Keine Kamera gefunden", ShadowToast.getTextOfLatestToast());
		// The toast record is reset so the next check sees only a toast raised by the dialog path.
		ShadowToast.reset();

		shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		scan.performClick();
		// Declining the dialog shown before the permission request also ends in the no-camera
		// toast. The looper is idled because that work is posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Keine Kamera gefunden", ShadowToast.getTextOfLatestToast());

		scan.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting makes the parent activity request the camera permission with request code 102.
		assertEquals(102, shadowOf(notepad.getParent()).getLastRequestedPermission().requestCode);
		shadowOf(StandIn.app()).grantPermissions(Manifest.permission.CAMERA);
		// The permission is granted in the shadow and the result delivered to the host by hand,
		// since Robolectric shows no system permission prompt.
		host.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_GRANTED});

		File frame = File.createTempFile("frame", ".png");
		// Encodes the digits as an EAN-13 barcode into a temporary PNG. The test points the system
		// property capture.frame at this file while CaptureActivity is created, then clears it and
		// deletes the file so later tests are unaffected.
		MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode("4006381333931", BarcodeFormat.EAN_13, 300, 120),
				"png", frame.toPath());
		System.setProperty("capture.frame", frame.getPath());
		Intent started = shadowOf(notepad).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).create().get();
		// The capture activity's result is passed to the notepad with request code 2. The notepad
		// then adds the scanned digits as an entry and the badge reads 1.
		notepad.onActivityResult(2, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		System.clearProperty("capture.frame");
		frame.delete();
		assertEquals("4006381333931", title(notepad, 0).getText().toString());
		assertEquals("1", bubble());
	}

	@Test
	public void databaseMergesSetsCountsAndRemovesDone() {
		NotepadDatabase db = new NotepadDatabase();
		db.add("Milch", ItemType.MANUAL);
		db.add("Milch", ItemType.MANUAL);
		// The same item under another type is a separate entry, so Milch MANUAL and Milch OFFER
		// are counted apart.
		db.add("Milch", ItemType.OFFER, "7");
		db.setCount("Milch", ItemType.OFFER, "7", 5);
		// setCount on an absent entry creates it with that count, as the assert on Mehl shows.
		db.setCount("Mehl", ItemType.RECIPE, "Mehl", 3);
		// The two MANUAL adds merge into one entry with count 2.
		assertEquals(2, db.getCount("Milch", ItemType.MANUAL, "1"));
		assertEquals(5, db.getCount("Milch", ItemType.OFFER, "7"));
		assertEquals(3, db.getCount("Mehl", ItemType.RECIPE, "Mehl"));

		// Index 1 is Milch OFFER, so one of three entries is done: count(true) gives 2 open and
		// count(false) gives 3 in all.
		db.getEntries().get(1).setDone(true);
		assertEquals(2, db.count(true));
		assertEquals(3, db.count(false));
		db.removeCompleted();
		assertFalse(db.contains("Milch", ItemType.OFFER, "7"));
		// A removed entry reports count 0 rather than failing.
		assertEquals(0, db.getCount("Milch", ItemType.OFFER, "7"));
		assertEquals(2, db.count(false));

		for (int i = 0; i < 150; i++) {
			db.add("Artikel " + i, ItemType.MANUAL);
		}
		// With 152 open entries, the test expects count(true) to report 99 while count(false)
		// still reports 152.
		assertEquals(99, db.count(true));
		assertEquals(152, db.count(false));
	}

	@Test
	public void savedEntriesLoadBackWithQuotesCountAndDone() throws Exception {
		NotepadDatabase db = new NotepadDatabase();
		// Quotes and a backslash in the item text must survive the save and load round trip
		// unchanged.
		db.add("Sahne \"extra\" \\ fett", ItemType.MANUAL);
		db.setCount("Äpfel", ItemType.OFFER, "1001", 3);
		db.getEntries().get(1).setDone(true);
		File dir = Files.createTempDirectory("notepad").toFile();
		// save reports success as a boolean, which must be true before load is checked.
		assertTrue(db.save(dir));

		NotepadDatabase loaded = new NotepadDatabase();
		loaded.load(dir);
		List<NotepadEntry> entries = loaded.getEntries();
		// Compares the whole lists with equals, then checks item text, type, count and done flag
		// one by one.
		assertEquals(db.getEntries(), entries);
		assertEquals("Sahne \"extra\" \\ fett", entries.get(0).getItem());
		assertEquals(ItemType.OFFER, entries.get(1).getType());
		assertEquals(3, entries.get(1).getCount());
		assertTrue(entries.get(1).isDone());
	}
}
