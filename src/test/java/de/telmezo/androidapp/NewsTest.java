/*
 * Drives the news tab, which is tab 4 of a started app, and the screens it opens, then checks
 * NewsList, NewsItem and image URLs on their own. Each screen is built by Robolectric from the
 * intent the previous screen started, so a test walks the chain of list, detail, gallery and home
 * by reading started intents. next takes the next started intent off an activity's queue. A null
 * result is how the tests show that a tap at the end of a list, or a swipe the wrong way, starts
 * nothing. Image loads are checked by waiting for drawables and reading the stub server's request
 * log.
 */
package de.telmezo.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.telmezo.androidapp.api.ImageSize;
import de.telmezo.androidapp.api.NewsItem;
import de.telmezo.androidapp.api.NewsList;
import de.telmezo.androidapp.frontend.InfoListView;
import de.telmezo.androidapp.frontend.IntentExtra;
import de.telmezo.androidapp.frontend.MainTabHost;
import de.telmezo.androidapp.frontend.NewsDetailView;
import de.telmezo.androidapp.frontend.NewsGalleryDetailView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * The news tab's list, the news detail, the gallery and the info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private MainTabHost host;
	/**
	 * Set by openNewsTab; its request log shows which image files were fetched.
	 */
	private ApiServer server;

	/** Starts the app and opens the news tab; returns its list once shown. */
	private ListView openNewsTab() {
		host = StandIn.startApp();
		server = StandIn.start();
		host.getTabHost().setCurrentTab(4);
		Activity news = host.getCurrentActivity();
		// The list is read once the news screen has put it into its layout.
		StandIn.waitFor(() -> news.findViewById(R.id.lv_news_listview) != null);
		return news.findViewById(R.id.lv_news_listview);
	}

	/** Taps the news row at position and opens the detail it starts. */
	private NewsDetailView openDetail(int position) {
		ListView list = openNewsTab();
		shadowOf(list).performItemClick(position);
		// The detail is built from the intent that the tab's current activity started for the row.
		return Robolectric.buildActivity(NewsDetailView.class, next(host.getCurrentActivity())).setup().get();
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call moves on, and null
		// means nothing more was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean loaded(Activity activity, int id) {
		return ((ImageView) activity.findViewById(id)).getDrawable() != null;
	}

	@Test
	public void newsTabListsTheNewsAndARowOpensItsDetail() {
		ListView list = openNewsTab();
		// Rows are built fresh at positions 0 and 2. The third news has no date, so its date view
		// is gone.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Neuer Markt in Köpenick eröffnet", ((TextView) first.findViewById(R.id.tv_news_list_title)).getText());
		assertEquals("Unser Markt in der Bahnhofstraße 33 ist jetzt rund um die Uhr für Sie da.",
				((TextView) first.findViewById(R.id.tv_news_list_teaser)).getText().toString().trim());
		assertEquals("01.12.2026", ((TextView) first.findViewById(R.id.tv_news_list_date)).getText());
		View last = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, last.findViewById(R.id.tv_news_list_date).getVisibility());

		shadowOf(list).performItemClick(1);
		Intent intent = next(host.getCurrentActivity());
		assertEquals(NewsDetailView.class.getName(), intent.getComponent().getClassName());
		assertEquals("902", intent.getStringExtra(IntentExtra.EXTRA_NEWS.toString()));
		// The detail intent carries the news id and its list position.
		assertEquals(1, intent.getIntExtra(IntentExtra.EXTRA_POSITION.toString(), -1));
	}

	@Test
	public void newsDetailShowsTheItemAndMovesThroughTheList() {
		NewsDetailView detail = openDetail(0);
		// The counter shows the position plus one out of the list size, so position 0 of 3 gives 1
		// von 3.
		assertEquals("1 von 3", StandIn.text(detail, R.id.tv_title_newswebview));
		assertEquals("Neuer Markt in Köpenick eröffnet", StandIn.text(detail, R.id.tv_news_title));
		assertEquals("01.12.2026", StandIn.text(detail, R.id.tv_news_date));
		TextView content = detail.findViewById(R.id.tv_news_content);
		Spanned html = (Spanned) content.getText();
		// The bullet and no-break space match the rewrite of list items into paragraphs that
		// newsItemRewritesItsTextAndKeepsGalleryIds checks.
		assertTrue(html.toString().contains("\u2022\u00a0Backshop mit frischen Brötchen ab 6 Uhr"));
		StyleSpan style = html.getSpans(0, html.length(), StyleSpan.class)[0];
		assertEquals(Typeface.ITALIC, style.getStyle());
		assertEquals("24 Stunden", html.subSequence(html.getSpanStart(style), html.getSpanEnd(style)).toString());
		URLSpan link = html.getSpans(0, html.length(), URLSpan.class)[0];
		assertEquals("https://www.store.example/maerkte/koepenick", link.getURL());
		// LinkMovementMethod makes the link spans react to taps.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);

		StandIn.waitFor(() -> loaded(detail, R.id.iv_news_teaserimage) && loaded(detail, R.id.iv_gallery_news));
		assertEquals(View.GONE, detail.findViewById(R.id.pb_news_galery_image).getVisibility());
		// The teaser and the first gallery image are both fetched at full size on this screen.
		assertTrue(server.requests().containsAll(Arrays.asList("/mobile/v1/news_images/img901_full.jpg 200",
				"/mobile/v1/news_images/img901a_full.jpg 200")));

		// The first item: back and a fling to the right stop; a fling to the left goes on.
		StandIn.clickText(detail.getWindow().getDecorView(), detail.getString(R.string.go_previous));
		// The two swipes run in opposite directions. At position 0 the first starts nothing, and
		// the second opens position 1.
		StandIn.swipe(detail.findViewById(R.id.sv_news_detail), 20, 300, 100);
		assertNull(next(detail));
		StandIn.swipe(detail.findViewById(R.id.sv_news_detail), 300, 20, 100);
		assertEquals(1, next(detail).getIntExtra(IntentExtra.EXTRA_POSITION.toString(), -1));

		StandIn.clickText(detail.getWindow().getDecorView(), detail.getString(R.string.go_home));
		MainTabHost home = Robolectric.buildActivity(MainTabHost.class, next(detail)).setup().get();
		// Home is expected to bring back the news tab, 4.
		assertEquals(4, home.getTabHost().getCurrentTab());
	}

	@Test
	public void arrowsAfterBackGoOnFromTheShownNews() {
		NewsDetailView first = openDetail(0);
		View screen = first.getWindow().getDecorView();
		StandIn.clickText(screen, first.getString(R.string.go_next));
		// The started detail is discarded, which leaves this detail shown as it would be after
		// Back.
		next(first);
		// Back shows the first news again, and its arrow goes on from there
		StandIn.clickText(screen, first.getString(R.string.go_next));
		// Next must again open position 1, counted from the news shown and not 2 from the last one
		// started.
		NewsDetailView second = Robolectric.buildActivity(NewsDetailView.class, next(first)).setup().get();
		assertEquals("2 von 3", StandIn.text(second, R.id.tv_title_newswebview));
		View secondScreen = second.getWindow().getDecorView();
		StandIn.clickText(secondScreen, second.getString(R.string.go_previous));
		next(second);
		StandIn.clickText(secondScreen, second.getString(R.string.go_previous));
		// The same holds on the second detail: Previous twice gives position 0.
		assertEquals(0, next(second).getIntExtra(IntentExtra.EXTRA_POSITION.toString(), -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oneTapOnALinkOpensItOnceAndASwipeStillPages() {
		NewsDetailView detail = openDetail(0);
		TextView content = detail.findViewById(R.id.tv_news_content);
		StandIn.waitFor(() -> content.getLayout() != null && content.getWidth() > 0);
		Spanned html = (Spanned) content.getText();
		// The offset is one character into the link, so the tap falls on the link text.
		int offset = html.getSpanStart(html.getSpans(0, html.length(), URLSpan.class)[0]) + 1;
		Layout layout = content.getLayout();
		float x = content.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
		// x is one pixel right of that character's start and y is two pixels above its line's
		// baseline, both shifted by the text view's padding into its coordinates.
		float y = content.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - 2;
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP at one point, 50 ms apart, make a single tap.
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent link = next(detail);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.store.example/maerkte/koepenick", link.getDataString());
		// The tap starts exactly one VIEW intent for the link.
		assertNull(next(detail));

		// A swipe over the content at the link's height still pages to position 1.
		StandIn.swipe(content, 300, 20, y);
		assertEquals(1, next(detail).getIntExtra(IntentExtra.EXTRA_POSITION.toString(), -1));
	}

	@Test
	@Config(qualifiers = "w720dp")
	public void aWideScreenGetsTheHdImages() {
		// With the w720dp qualifier, the detail and the gallery are expected to fetch the full_hd
		// files.
		NewsDetailView detail = openDetail(0);
		StandIn.waitFor(() -> loaded(detail, R.id.iv_news_teaserimage));
		detail.findViewById(R.id.iv_gallery_news).performClick();
		NewsGalleryDetailView gallery = Robolectric.buildActivity(NewsGalleryDetailView.class, next(detail)).setup().get();
		StandIn.clickText(gallery.getWindow().getDecorView(), gallery.getString(R.string.go_next));
		NewsGalleryDetailView second = Robolectric.buildActivity(NewsGalleryDetailView.class, next(gallery)).setup().get();
		StandIn.waitFor(() -> loaded(second, R.id.news_gallery_detail_image));
		assertTrue(server.requests().containsAll(Arrays.asList("/mobile/v1/news_images/img901_full_hd.jpg 200",
				"/mobile/v1/news_images/img901b_full_hd.jpg 200")));
	}

	@Test
	public void newsWithoutDateAndImageGivesTheTitleThePaddingAndStopsAtTheEnd() {
		NewsDetailView detail = openDetail(2);
		assertEquals("3 von 3", StandIn.text(detail, R.id.tv_title_newswebview));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_news_date).getVisibility());
		TextView title = detail.findViewById(R.id.tv_news_title);
		// Without a date or an image, the title gets a top padding equal to its left padding, and
		// that padding is more than zero.
		assertEquals(title.getPaddingLeft(), title.getPaddingTop());
		assertTrue(title.getPaddingTop() > 0);
		assertEquals(View.GONE, detail.findViewById(R.id.iv_news_teaserimage).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.fl_news_galery_image).getVisibility());

		StandIn.clickText(detail.getWindow().getDecorView(), detail.getString(R.string.go_next));
		// At the last news, Next starts nothing, and Previous opens position 1.
		assertNull(next(detail));
		StandIn.clickText(detail.getWindow().getDecorView(), detail.getString(R.string.go_previous));
		assertEquals(1, next(detail).getIntExtra(IntentExtra.EXTRA_POSITION.toString(), -1));
	}

	@Test
	public void galleryImageOpensTheGalleryAndStepsThroughIt() {
		NewsDetailView detail = openDetail(0);
		detail.findViewById(R.id.iv_gallery_news).performClick();
		Intent intent = next(detail);
		// The gallery intent lists the news item's gallery image ids in feed order.
		assertEquals(Arrays.asList("img901a", "img901b", "img901c"), intent.getStringArrayListExtra("image_ids"));
		NewsGalleryDetailView gallery = Robolectric.buildActivity(NewsGalleryDetailView.class, intent).setup().get();
		assertEquals("1 von 3", StandIn.text(gallery, R.id.tv_title_news_detailview));
		StandIn.waitFor(() -> loaded(gallery, R.id.news_gallery_detail_image));
		assertEquals(View.GONE, gallery.findViewById(R.id.pb_detail_image).getVisibility());
		StandIn.clickText(gallery.getWindow().getDecorView(), gallery.getString(R.string.go_previous));
		// Previous on the first image starts nothing.
		assertNull(next(gallery));

		StandIn.clickText(gallery.getWindow().getDecorView(), gallery.getString(R.string.go_next));
		NewsGalleryDetailView second = Robolectric.buildActivity(NewsGalleryDetailView.class, next(gallery)).setup().get();
		assertEquals("2 von 3", StandIn.text(second, R.id.tv_title_news_detailview));
		StandIn.waitFor(() -> loaded(second, R.id.news_gallery_detail_image));
		assertTrue(server.requests().contains("/mobile/v1/news_images/img901b_full.jpg 200"));
		StandIn.clickText(second.getWindow().getDecorView(), second.getString(R.string.go_next));
		NewsGalleryDetailView third = Robolectric.buildActivity(NewsGalleryDetailView.class, next(second)).setup().get();
		StandIn.clickText(third.getWindow().getDecorView(), third.getString(R.string.go_next));
		// Next on the third image starts nothing. Previous reports position 1 under the plain
		// position key, not under an IntentExtra name.
		assertNull(next(third));
		StandIn.clickText(third.getWindow().getDecorView(), third.getString(R.string.go_previous));
		assertEquals(1, next(third).getIntExtra("position", -1));

		StandIn.clickText(third.getWindow().getDecorView(), third.getString(R.string.go_home));
		MainTabHost home = Robolectric.buildActivity(MainTabHost.class, next(third)).setup().get();
		assertEquals(4, home.getTabHost().getCurrentTab());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGalleryImageThatDoesNotDecodeIsAskedForOnce() throws Exception {
		NewsDetailView detail = openDetail(0);
		// from here on every image is one that does not decode
		File data = Files.createTempDirectory("broken").toFile();
		// The data directory now holds only a placeholder.jpg whose bytes are text rather than an
		// image.
		Files.write(new File(data, "placeholder.jpg").toPath(), "kein Bild".getBytes());
		server.setDataDir(data);
		detail.findViewById(R.id.iv_gallery_news).performClick();
		// Position 1 opens the gallery on its second image, img901b.
		Intent second = next(detail).putExtra("position", 1);
		NewsGalleryDetailView gallery = Robolectric.buildActivity(NewsGalleryDetailView.class, second).setup().get();
		// Once the progress bar is gone, a further second of waiting leaves time for any repeat
		// request.
		StandIn.waitFor(() -> gallery.findViewById(R.id.pb_detail_image).getVisibility() == View.GONE);
		long end = System.currentTimeMillis() + 1000;
		StandIn.waitFor(() -> System.currentTimeMillis() > end);
		// There is exactly one request, so a failed decode does not ask for the image again within
		// that second.
		assertEquals(1, Collections.frequency(server.requests(), "/mobile/v1/news_images/img901b_full.jpg 200"));
	}

	@Test
	public void newsTabInfoButtonOpensTheInfoList() {
		openNewsTab();
		View info = host.findViewById(R.id.btn_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		InfoListView screen = Robolectric.buildActivity(InfoListView.class, next(host)).setup().get();
		ListView list = screen.findViewById(R.id.lv_info);
		assertEquals(4, list.getAdapter().getCount());
		// There are four info entries, and the first is the app's name and version.
		assertEquals("Reichelt App, Version 1.0", list.getAdapter().getItem(0));
	}

	@Test
	public void newsListKeepsFeedOrderAndIdsAndReplacesThemOnEachLoad() throws Exception {
		List<Integer> published = new ArrayList<Integer>();
		NewsList list = new NewsList(published::add,
				new JSONObject("{\"news\":[{\"id\":\"7\",\"title\":\"B\"},{\"id\":\"3\",\"title\":\"A\"}]}"));
		// The callback given to the constructor is called once, with 4, while the feed is read.
		assertEquals(Arrays.asList(4), published);
		// Feed order is kept: id 7 stays first even though 3 sorts lower.
		assertEquals("7", list.getNewsAt(0).getId());
		assertEquals("A", list.getNews("3").getTitle());

		// Each result replaces the whole list: id 7 is gone, and a null result leaves the list
		// empty.
		list.onResult(new JSONObject("{\"news\":[{\"id\":\"9\"}]}"));
		assertEquals(1, list.getCount());
		assertNull(list.getNews("7"));
		list.onResult(null);
		assertEquals(0, list.getCount());
	}

	@Test
	public void newsItemRewritesItsTextAndKeepsGalleryIds() throws Exception {
		NewsItem item = new NewsItem(new JSONObject("{\"id\":\"1\",\"imageID\":\"img1\","
				+ "\"text\":\"<p><strong>a</strong></p><ul><li>b</li></ul>\",\"gallery\":[\"g2\",\"g1\"]}"));
		// strong becomes em, and each li becomes a paragraph that opens with a bullet entity and a
		// no-break space; the ul tags are dropped.
		assertEquals("<p><em>a</em></p><p>&#8226;&nbsp;b</p>", item.getText());
		assertTrue(item.hasGalleryImages());
		// Gallery ids keep feed order, g2 before g1.
		assertEquals(Arrays.asList("g2", "g1"), item.getGalleryImageIds());

		NewsItem plain = new NewsItem(new JSONObject("{\"id\":\"2\"}"));
		assertFalse(plain.hasGalleryImages());
		assertFalse(plain.hasImageId());
		// Without a gallery the id list is empty rather than null, and a missing date reads as an
		// empty string.
		assertTrue(plain.getGalleryImageIds().isEmpty());
		assertEquals("", plain.getDate());
	}

	@Test
	public void imageUrlsNameIdAndSize() throws Exception {
		StandIn.start();
		// An image URL is the base, then /v1/news_images/, the image id, an underscore, and full,
		// full_hd or thumb with .jpg, so img1 gives img1_full.jpg.
		String base = System.getProperty("api.base.url") + "/v1/news_images/img1_";
		NewsItem item = new NewsItem(new JSONObject("{\"id\":\"1\",\"imageID\":\"img1\"}"));
		assertEquals(base + "full.jpg", item.getImageUrl(ImageSize.FULL));
		assertEquals(base + "full_hd.jpg", item.getImageUrl(ImageSize.FULL_HD));
		assertEquals(base + "thumb.jpg", item.getImageUrl(ImageSize.THUMB));
	}
}
