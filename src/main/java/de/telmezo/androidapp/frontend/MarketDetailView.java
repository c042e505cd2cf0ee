/*
 * Shows the details of one market, chosen by an id from the launching intent, in a fixed layout.
 * It fills in the name, the company and partner address blocks (picked by market type), opening
 * hours with optional Sunday times, extra info, bakery times and a row of feature icons. The phone
 * button opens a dialer chooser for the market's number. The route button appears only when some
 * app can open a Google Maps URL; it opens directions to the market address, starting from the
 * last network location when one is known. goHome returns to MainTabHost with the markets tab
 * selected.
 */
package de.telmezo.androidapp.frontend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.telmezo.androidapp.R;
import de.telmezo.androidapp.api.Market;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class MarketDetailView extends BasicReicheltSoloActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MarketDetailView", "onCreate()");

        // Without loaded data, the method returns before the layout is set and the market field
        // stays null.
        if (!app.isDataLoaded()) {
            return;
        }

        setContentView(R.layout.market_detail_view);

        // Get passed ID from Bundle
        String passedMarketId = "825";
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(IntentExtra.EXTRA_MARKET.toString())) {
            passedMarketId = extras.getString(IntentExtra.EXTRA_MARKET.toString());
        }
        Log.d("MarketDetailView", "Started MarketDetailView with market Id: " + passedMarketId);

        // Get market now
        market = app.getMarketList().getMarket(passedMarketId);

        // Market name
        TextView textView = (TextView) findViewById(R.id.tv_market_name);
        textView.setText(market.getName());

        // Company name
        TextView companyTV = (TextView) findViewById(R.id.tv_company_address);

        // Partner label
        TextView partnerLabelTV = (TextView) findViewById(R.id.tv_market_address_label);

        // Partner frame
        View partnerFrameV = (View) findViewById(R.id.fl_market_address_frame);

        // Partner address
        TextView partnerTV = (TextView) findViewById(R.id.tv_market_address);

        // Partner markets show only the partner address with its label and frame. Managed markets
        // always show the company address, and add the label and frame only when the market
        // address differs from the company's. Any other type keeps the layout's own visibility.
        if ("partnermarket".equals(market.getType())) {
            companyTV.setVisibility(View.GONE);
            partnerLabelTV.setVisibility(View.VISIBLE);
            partnerFrameV.setVisibility(View.VISIBLE);
            partnerTV.setVisibility(View.VISIBLE);
        } else if ("managedmarket".equals(market.getType())) {
            if (market.isAddressSameAsCompany()) {
                companyTV.setVisibility(View.VISIBLE);
                partnerLabelTV.setVisibility(View.GONE);
                partnerFrameV.setVisibility(View.GONE);
                partnerTV.setVisibility(View.VISIBLE);
            } else {
                companyTV.setVisibility(View.VISIBLE);
                partnerLabelTV.setVisibility(View.VISIBLE);
                partnerFrameV.setVisibility(View.VISIBLE);
                partnerTV.setVisibility(View.VISIBLE);
            }
        }

        // Company Info
        companyTV.setText(market.getCompanyAddress());

        // Partner Info / Address
        partnerTV.setText(String.format(Locale.GERMAN, "%s\n%s %s", market.getStreet(), market.getPostalCode(), market.getLocationName()));

        // Monday to Saturday Opening hours
        textView = (TextView) findViewById(R.id.tv_market_opening_hours);
        textView.setText(market.getOpeningHours());

        // Sunday Opening hours
        textView = (TextView) findViewById(R.id.tv_market_opening_hours_sunday);
        // The Sunday line is shown only when the market has Sunday opening.
        if (market.hasSundayOpening()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(market.getSundayHours());
        } else {
            textView.setVisibility(View.GONE);
        }

        // Opening hours extension
        textView = (TextView) findViewById(R.id.tv_market_opening_hours_extension);
        // A null or zero-length info text hides the extension line.
        if (TextUtils.isEmpty(market.getInfo())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(market.getInfo());
        }

        // Bakery opening hours (optional)
        TextView bakeryLabelTV = (TextView) findViewById(R.id.tv_market_bakery_opening_hours_label);
        TextView bakeryTV = (TextView) findViewById(R.id.tv_market_bakery_opening_hours);
        TextView bakerySundayTV = (TextView) findViewById(R.id.tv_market_bakery_opening_hours_sunday);
        // The whole bakery block hides when there are no bakery hours. When there are hours, the
        // Sunday line is made visible only if hasBakerySundayOpening is true; otherwise it keeps
        // the layout's own visibility.
        if (TextUtils.isEmpty(market.getBakeryOpeningHours())) {
            bakeryLabelTV.setVisibility(View.GONE);
            bakeryTV.setVisibility(View.GONE);
            bakerySundayTV.setVisibility(View.GONE);
        } else {
            bakeryLabelTV.setVisibility(View.VISIBLE);
            bakeryTV.setVisibility(View.VISIBLE);
            bakeryTV.setText(market.getBakeryOpeningHours());
            if (market.hasBakerySundayOpening()) {
                bakerySundayTV.setVisibility(View.VISIBLE);
                bakerySundayTV.setText(market.getBakerySundayHours());
            }
        }

        // The route button is hidden unless isMapsAvailable finds an activity that can open a
        // Google Maps directions URL; the typeface is only applied when it is shown.
        boolean isGoogleMapsPresent = isMapsAvailable();
        Button routeButton = (Button) findViewById(R.id.btn_market_detail_route);
        if (!isGoogleMapsPresent) {
            routeButton.setVisibility(View.GONE);
        } else {
            routeButton.setVisibility(View.VISIBLE);
            routeButton.setOnClickListener(this);
            routeButton.setTypeface(app.getTypeface());
        }

        ImageButton phoneButton = (ImageButton) findViewById(R.id.btn_phone);
        phoneButton.setOnClickListener(this);

        View specialsFrameV = (View) findViewById(R.id.ll_specials);

        // A null specials value hides the whole feature row; otherwise updateSpecialIcons hides
        // each icon the market lacks.
        if (market.getSpecials() == null) {
            specialsFrameV.setVisibility(View.GONE);
        } else {
            specialsFrameV.setVisibility(View.VISIBLE);
            updateSpecialIcons();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Interface OnClickListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Call
        if (view.getId() == R.id.btn_phone) {
            // ACTION_DIAL only opens a dialer with the number filled in, so the user still places
            // the call. The chooser lets the user pick the phone app, and a missing handler is
            // only logged.
            Uri number = Uri.parse("tel:" + market.getPhone());
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            try {
                startActivity(Intent.createChooser(callIntent, "Telefon App wählen"));
            } catch (ActivityNotFoundException ex) {
                Log.e("MarketDetailView", ex.getLocalizedMessage());
            }
        }
        // Navigate
        else if (view.getId() == R.id.btn_market_detail_route) {
            // Builds daddr as street,postcode,town,Deutschland, adding saddr=lat,lon when a
            // location is known. Each address part is URL-encoded as UTF-8 while the commas
            // between parts stay literal; for example "Haupt Str 1" becomes "Haupt+Str+1".
            StringBuilder sb = new StringBuilder("http://maps.google.com/maps?daddr=");

            try {
                // Add destination (market) address to element
                sb.append(URLEncoder.encode(market.getStreet(), "utf-8"));
                sb.append(",");
                sb.append(URLEncoder.encode(market.getPostalCode(), "utf-8"));
                sb.append(",");
                sb.append(URLEncoder.encode(market.getLocationName(), "utf-8"));
                sb.append(",");
                sb.append("Deutschland");

                // Add starting point (my position)
                Location loc = getCurrentLocation();
                if (loc != null) {
                    sb.append("&saddr=");
                    sb.append(loc.getLatitude());
                    sb.append(",");
                    sb.append(loc.getLongitude());
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("MarketDetailView", "navigate to", e);
            }

            // Log result
            Log.i("MarketDetailView", "navigate to: " + sb.toString());

            // Start navigation
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------------------------------------

    private void updateSpecialIcons() {
        // Only hides icons for features the market lacks; it never makes any icon visible, so
        // present features keep the layout's own visibility.
        Log.v("MarketDetailView", "checkSpecials():");

        if (!market.is24h()) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_market_24h);
            imageView.setVisibility(View.GONE);
        }

        if (!market.hasFish()) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_market_fish);
            imageView.setVisibility(View.GONE);
        }

        if (!market.isBakery()) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_market_bakery);
            imageView.setVisibility(View.GONE);
        }

        if (!market.hasGrill()) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_market_grill);
            imageView.setVisibility(View.GONE);
        }

        if (!market.hasDelivery()) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_market_delivery);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the network provider's cached fix, which is null when none has been recorded;
     * onClick then leaves out the start point.
     */
    private Location getCurrentLocation() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to a MainTabHost already in the task and clears the
     * activities above it. The extra selects index 1, the markets tab in MainTabHost's tab order,
     * and the screens slide from left to right.
     */
    @Override
    public void goHome(View view) {
        Intent intent = new Intent(app, MainTabHost.class);
        intent.putExtra(getString(R.string.extras_set_selected), 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Probes with a sample directions URL at fixed coordinates and reports whether at least one
     * activity matches it as a default ACTION_VIEW target. Only the size of the match list is
     * used.
     */
    private boolean isMapsAvailable() {
        double latitude = 52.518;
        double longitude = 13.309;
        Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude);

        Intent testIntent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    // ---------------------------------------------------------------------------------------------
    // Variables
    // ---------------------------------------------------------------------------------------------

    // Market object
    private Market market;

}
