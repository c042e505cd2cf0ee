/*
 * Tests the offers tab: category rows, the Bestseller gallery, a category's offer list, the offer
 * detail with paging, the quantity dialog and the notepad actions, plus the Offer and OfferList
 * parsers. Activities started by a tap are not run by Robolectric. The helpers pop each started
 * intent and build the next activity from it by hand, so a test can follow the chain tab →
 * OffersListView → OfferDetailView. Gestures are sent as raw MotionEvents with the main looper's
 * clock moved forward after each one.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.telmezo.androidapp.api.Offer;
import de.telmezo.androidapp.api.OfferList;
import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.frontend.GalleryAdapter;
import de.telmezo.androidapp.frontend.HorizontalListView;
import de.telmezo.androidapp.frontend.ImageDisplayer;
import de.telmezo.androidapp.frontend.IntentExtra;
import de.telmezo.androidapp.frontend.OfferDetailView;
import de.telmezo.androidapp.frontend.OffersListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The offer categories with the Bestseller gallery, the offers of a category, the
 * offer detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward so posted and delayed work, such as gesture
		// timeouts and dialog display, runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger from fromX to toX in the given time; a tap when both are equal. */
	private static void touch(View v, float fromX, float toX, float y, long ms) {
		// All events share one down time; the moves fall at half and full duration and the UP 10
		// ms later. The idle afterwards runs past the double-tap timeout, so a tap is taken as a
		// confirmed single tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		if (fromX != toX) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, toX, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms + 10, MotionEvent.ACTION_UP, toX, y, 0));
		idle(ViewConfiguration.getDoubleTapTimeout() + 1000);
	}

	private static Intent started(Activity a) {
		// Pops the next started intent, so each call consumes one; it returns null when nothing
		// was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The offers tab with its categories shown. */
	private static Activity categories() {
		Activity tab = StandIn.startApp().getCurrentActivity();
		StandIn.waitFor(() -> tab.findViewById(R.id.lv_offer_categories) != null);
		return tab;
	}

	/** Taps the category row at the position and opens the offers list it starts. */
	private static OffersListView openCategory(Activity tab, int position) {
		// Clicks the row with its own view, then builds the OffersListView from the intent that
		// the click started. It waits until the last row's thumbnail has a drawable, so the image
		// loads are done before the test looks at rows.
		ListView list = tab.findViewById(R.id.lv_offer_categories);
		list.performItemClick(list.getChildAt(position), position, position);
		OffersListView offers = Robolectric.buildActivity(OffersListView.class, started(tab)).setup().get();
		ListView rows = offers.findViewById(R.id.lv_offers_listview);
		StandIn.waitFor(() -> ((ImageView) rows.getChildAt(rows.getChildCount() - 1)
				.findViewById(R.id.iv_offers_thumbnail)).getDrawable() != null);
		return offers;
	}

	/** Fleisch & Wurst (2001 special with old price, 2002 plain), its first offer tapped. */
	private static OfferDetailView openDetail() {
		OffersListView offers = openCategory(categories(), 4);
		ListView rows = offers.findViewById(R.id.lv_offers_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return show(offers);
	}

	private static OfferDetailView show(Activity from) {
		Intent next = started(from);
		// Returns null when the last action started nothing, which the end-of-list tests check
		// for.
		return next == null ? null : Robolectric.buildActivity(OfferDetailView.class, next).setup().get();
	}

	private static String product(Activity from) {
		return started(from).getStringExtra(IntentExtra.EXTRA_PRODUCT.toString());
	}

	@Test
	public void categoriesShowTheGalleryAndOpenTheirOffers() {
		Activity tab = categories();
		ListView list = tab.findViewById(R.id.lv_offer_categories);
		// The first three list items are not categories: a Bestseller header at 0 and a Kategorien
		// header at 2. Labels are therefore read from index 3, and each ends with its offer count
		// in parentheses.
		assertEquals("Bestseller", ((TextView) list.getChildAt(0).findViewById(R.id.tv_header_offers_category)).getText());
		String[] labels = new String[list.getAdapter().getCount() - 3];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = list.getAdapter().getItem(i + 3).toString();
		}
		assertEquals(Arrays.asList("Obst & Gemüse (3)", "Fleisch & Wurst (2)", "Getränke (4)"), Arrays.asList(labels));
		assertEquals("Kategorien", ((TextView) list.getChildAt(2).findViewById(R.id.tv_header_offers_category)).getText());

		HorizontalListView gallery = tab.findViewById(R.id.gl_top_offers);
		// Waits until the gallery has at least one child and every child's image has loaded.
		StandIn.waitFor(() -> {
			for (int i = 0; i < gallery.getChildCount(); i++) {
				if (((ImageView) gallery.getChildAt(i).findViewById(R.id.iv_gallery_in_list)).getDrawable() == null) {
					return false;
				}
			}
			return gallery.getChildCount() > 0;
		});
		// the items keep their own size
		View first = gallery.getChildAt(0);
		assertTrue(first.getWidth() > 100 && first.findViewById(R.id.iv_gallery_in_list).getWidth() > 100);
		// a view offered again for its own offer is kept, and its cached image shows at once
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		int kept = 0;
		// Looks for the position where the adapter hands back first itself as the reused view. A
		// fresh view for that position must then show its image at once from the cache.
		while (kept < adapter.getCount() && adapter.getView(kept, first, gallery) != first) {
			kept++;
		}
		assertNotNull(((ImageView) adapter.getView(kept, null, gallery).findViewById(R.id.iv_gallery_in_list)).getDrawable());
		// the gallery starts at the second hero
		touch(gallery, 10, 10, 10, 50);
		OfferDetailView detail = show(tab);
		assertEquals("Hähnchenbrustfilet", StandIn.text(detail, R.id.tv_product_title));
		assertEquals("1 von 2", StandIn.text(detail, R.id.tv_header));
		// a fling to the right goes back to the first hero, a drag to the left moves on by 100
		touch(gallery, 50, 250, 10, 40);
		touch(gallery, 10, 10, 10, 50);
		assertEquals("1001", product(tab));
		touch(gallery, 200, 100, 10, 1000);
		touch(gallery, 250, 250, 10, 50);
		assertEquals("3002", product(tab));

		// a header row opens nothing
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertNull(started(tab));
	}

	@Test
	public void offersListShowsItsOffersAndPutsThemOnTheNotepad() {
		// Keeps the API server so its request log can be checked for the thumbnail fetch of offer
		// 2002.
		ApiServer server = StandIn.start();
		OffersListView offers = openCategory(categories(), 4);
		// the label without its count
		assertEquals("Fleisch & Wurst", StandIn.text(offers, R.id.tv_header));
		assertEquals("Angebote gültig vom 07.12. bis 31.12.", StandIn.text(offers, R.id.tv_offer_list_validity_header));
		ListView rows = offers.findViewById(R.id.lv_offers_listview);
		View special = rows.getChildAt(0);
		View plain = rows.getChildAt(1);
		assertEquals("Hähnchenbrustfilet", ((TextView) special.findViewById(R.id.tv_offers_list_title)).getText());
		// The special offer shows its special price and hides the plain price field. The plain
		// offer hides the whole special-price frame instead.
		assertEquals("1 kg = 11,65 €", ((TextView) special.findViewById(R.id.tv_offers_list_details)).getText());
		assertEquals("6.99", ((TextView) special.findViewById(R.id.tv_offers_list_special_price)).getText());
		assertEquals(View.GONE, special.findViewById(R.id.tv_offers_list_price).getVisibility());
		assertEquals("3.49", ((TextView) plain.findViewById(R.id.tv_offers_list_price)).getText());
		assertEquals(View.GONE, plain.findViewById(R.id.fl_offers_list_price_special).getVisibility());
		assertTrue(server.requests().toString().contains("offer_images/img2002_"));

		// The list's add button puts the offer on the notepad under type OFFER with the offer id,
		// and confirms with a toast.
		plain.findViewById(R.id.btn_add_to_notepad_from_list).performClick();
		assertEquals("Rinderhackfleisch zum Einkaufszettel hinzugefügt", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.app().getNotepad().contains("Rinderhackfleisch", ItemType.OFFER, "2002"));

		// the long-press menu: show the offer, put it on the notepad
		for (int choice = 0; choice < 2; choice++) {
			rows.showContextMenuForChild(special);
			idle(10);
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Hähnchenbrustfilet", shadowOf(menu).getTitle().toString());
			menu.getListView().performItemClick(menu.getListView().getChildAt(choice), choice, choice);
		}
		assertEquals("2001", product(offers));
		assertTrue(StandIn.app().getNotepad().contains("Hähnchenbrustfilet", ItemType.OFFER, "2001"));

		// a row bound to another offer keeps that offer's thumbnail when the earlier load comes late
		ImageView thumbnail = special.findViewById(R.id.iv_offers_thumbnail);
		// Rebinds the special row's view to position 1, the plain offer. A late displayer run for
		// 2001 then must not replace the thumbnail that now belongs to the other offer.
		rows.getAdapter().getView(1, special, rows);
		Drawable shown = thumbnail.getDrawable();
		new ImageDisplayer(thumbnail, Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565), "2001", "").run();
		assertSame(shown, thumbnail.getDrawable());
	}
	@Test
	public void detailShowsTheOfferPagesAndPutsItOnTheNotepad() {
		OfferDetailView detail = openDetail();
		// The detail image loads asynchronously; the progress bar hides once it is done.
		StandIn.waitFor(() -> detail.findViewById(R.id.pb_detail_image).getVisibility() == View.GONE);
		assertTrue(((ImageView) detail.findViewById(R.id.iv_product_image)).getDrawable() != null);
		assertEquals("1 von 2", StandIn.text(detail, R.id.tv_header));
		assertEquals("Hähnchenbrustfilet", StandIn.text(detail, R.id.tv_product_title));
		assertEquals("frisch, aus Deutschland, 600-g-Packung 1 kg = 11,65 €", StandIn.text(detail, R.id.tv_product_description));
		assertEquals("Angebot gültig vom\n07.12. bis 31.12.", StandIn.text(detail, R.id.tv_product_valid_from));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_product_price).getVisibility());
		assertEquals("6.99", StandIn.text(detail, R.id.tv_product_price_special));
		assertEquals("8.99", StandIn.text(detail, R.id.tv_product_price_old));
		assertTrue(StandIn.text(detail, R.id.tv_product_availability).startsWith("Abgabe nur in haushaltsüblichen Mengen."));

		// Index 3 of the header's row steps to the next offer in the category.
		arrow(detail, 3).performClick();
		OfferDetailView next = show(detail);
		assertEquals("2 von 2", StandIn.text(next, R.id.tv_header));
		assertEquals("Rinderhackfleisch", StandIn.text(next, R.id.tv_product_title));
		assertEquals("3.49", StandIn.text(next, R.id.tv_product_price));
		assertEquals(View.GONE, next.findViewById(R.id.fl_offer_price_old).getVisibility());
		// a swipe to the right shows the previous offer
		touch(next.getWindow().getDecorView(), 40, 280, 300, 40);
		assertEquals("1 von 2", StandIn.text(show(next), R.id.tv_header));

		// Uses the first detail activity, which stays usable after the later ones are built.
		detail.findViewById(R.id.iv_btn_add_to_notepad).performClick();
		assertTrue(StandIn.app().getNotepad().contains("Hähnchenbrustfilet", ItemType.OFFER, "2001"));
	}

	private static View arrow(Activity detail, int index) {
		// Index 1 of the header's row is used to go back and index 3 to go forward.
		return ((ViewGroup) detail.findViewById(R.id.tv_header).getParent()).getChildAt(index);
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() {
		OfferDetailView first = openDetail();
		// On the first offer, neither the back arrow nor a right swipe starts anything. A left
		// swipe moves on to the last offer.
		arrow(first, 1).performClick();
		touch(first.getWindow().getDecorView(), 40, 280, 300, 40);
		assertNull(show(first));
		touch(first.getWindow().getDecorView(), 280, 40, 300, 40);
		OfferDetailView last = show(first);
		assertEquals("2 von 2", StandIn.text(last, R.id.tv_header));
		// On the last offer, neither the next arrow nor a left swipe starts anything.
		arrow(last, 3).performClick();
		touch(last.getWindow().getDecorView(), 280, 40, 300, 40);
		assertNull(show(last));
	}

	@Test
	public void quantityDialogCountsNeverBelowOneAndOkSetsTheCount() {
		OfferDetailView detail = openDetail();
		View add = detail.findViewById(R.id.iv_btn_add_to_notepad);
		// The first tap adds the offer; the second opens the quantity dialog.
		add.performClick();
		add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.dialog_add_multiple_offers_title), shadowOf(dialog).getTitle().toString());
		ViewGroup buttons = (ViewGroup) shadowOf(dialog).getView();
		// The dialog's view holds a minus button at 0, the quantity field at 1 and a plus button
		// at 2.
		EditText quantity = (EditText) buttons.getChildAt(1);
		assertEquals("1", quantity.getText().toString());
		// Minus at 1 stays at 1. Then plus, plus, minus goes 1 → 2 → 3 → 2, and OK stores count 2
		// for the offer.
		buttons.getChildAt(0).performClick();
		assertEquals("1", quantity.getText().toString());
		buttons.getChildAt(2).performClick();
		buttons.getChildAt(2).performClick();
		buttons.getChildAt(0).performClick();
		assertEquals("2", quantity.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(2, StandIn.app().getNotepad().getCount("Hähnchenbrustfilet", ItemType.OFFER, "2001"));
	}

	@Test
	public void okOnAnEmptiedQuantityKeepsTheCount() {
		View add = openDetail().findViewById(R.id.iv_btn_add_to_notepad);
		add.performClick();
		add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(dialog.isShowing());
		assertEquals(1, StandIn.app().getNotepad().getCount("Hähnchenbrustfilet", ItemType.OFFER, "2001"));
	}

	@Test
	public void aDetailWithoutAnOfferTakesTouches() {
		StandIn.start();
		StandIn.load(StandIn.app());
		// An intent without extras gives a detail view with no offer; a swipe on it must start
		// nothing and not crash.
		OfferDetailView empty = Robolectric.buildActivity(OfferDetailView.class, new Intent()).setup().get();
		touch(empty.getWindow().getDecorView(), 280, 40, 300, 40);
		assertNull(show(empty));
	}

	@Test
	public void offerFormatsPricesAndValidity() throws Exception {
		// A price of "1.5" is shown with two decimals, and an empty old price gives an empty
		// string. A start date with a time and an end date without one both come out as day.month.
		Offer offer = new Offer(new JSONObject("{id:'1', name:'Tee', description:'', basicPrice:'', price:'1.5',"
				+ " priceOld:'', discount:'', startDate:'2026-12-07T00:00:00', endDate:'2026-12-19',"
				+ " isSpecialOffer:false}"), "Getränke");
		assertEquals("1.50", offer.getFormattedPrice());
		assertEquals("", offer.getFormattedOldPrice());
		assertEquals("07.12. bis 19.12.", offer.getValidityPeriod());
		// an offer without its fields has no price and no period
		Offer bare = new Offer(new JSONObject("{id:'2', name:'Brot'}"), "Brot");
		assertEquals("", bare.getFormattedPrice());
		assertNull(bare.getValidityPeriod());
	}

	@Test
	public void offerListCountsCategoriesAndFindsProducts() throws Exception {
		// Parses the offers.json stub read as UTF-8. The callback passed here ignores its value.
		OfferList offers = new OfferList(value -> { }, new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs/data/offers.json")), "UTF-8")));
		assertEquals(Arrays.asList("Obst & Gemüse (3)", "Fleisch & Wurst (2)", "Getränke (4)"), offers.getCategoryLabels(true));
		assertEquals(Arrays.asList("Obst & Gemüse", "Fleisch & Wurst", "Getränke"), offers.getCategoryLabels(false));
		// Position 1 in Getränke is product 3002; an unknown category gives null.
		assertEquals("3002", offers.getProduct(1, "Getränke").getId());
		assertNull(offers.getProduct(0, "Süßwaren"));
		// A null JSON object gives a null start date label.
		assertNull(new OfferList(value -> { }, (JSONObject) null).getStartDateLabel());
	}
}
