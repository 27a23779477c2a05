/*
 * Turns the intent's data into a DeepLink, builds an intent for the screen of its model and id,
 * starts it and finishes at once, so nothing of this activity stays on screen.
 */
package com.bridania.master.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.web.WebActivity;

/**
 * Opens the screen a deep link (the intent's data) points at, then closes: the item's detail
 * screen, a web page, or the launcher for a link it has no screen for.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLink deepLink = new DeepLink(getIntent().getData());
        Intent intent;
        // String.valueOf turns a null model into "null", which falls to the default case instead
        // of throwing. Models match only in lower case, which is how getModel() returns them.
        switch (String.valueOf(deepLink.getModel())) {
            case "news":
                intent = NewsDetailActivity.createIntent(this, deepLink.getModelId());
                break;
            case "artist":
                intent = ArtistDetailActivity.createArtistIntent(this, deepLink.getModelId());
                break;
            case "event":
                // An event opens on its artist's detail screen, so the artist id is looked up in
                // the active app's database first.
                intent = ArtistDetailActivity.createEventIntent(this,
                        ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), deepLink.getModelId()), deepLink.getModelId());
                break;
            case "stage":
                intent = new Intent(this, StageActivity.class).putExtra(StageActivity.EXTRA_STAGE_ID, deepLink.getModelId());
                break;
            case "poi":
                intent = POIDetailActivity.createPOIIntent(this, deepLink.getModelId());
                break;
            case "parking":
                // The parking screen reads the id under this literal key.
                intent = new Intent(this, ParkingDetailActivity.class).putExtra("ModelId", deepLink.getModelId());
                break;
            case DeepLink.WEB:
                intent = WebActivity.createIntent(this, deepLink.getUri().toString(), null);
                break;
            default:
                // Unknown models, and links with no model, open the main menu.
                intent = new Intent(this, MainMenuActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
