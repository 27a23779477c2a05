/*
 * Shows a single news item's text, with its title above it when the intent asks for that. The id
 * from the intent is looked up through the shared model core. When no model is found, the text
 * view shows a not-found message and the title stays hidden. createIntent builds an intent that
 * turns the title on.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * Shows one news item of the active app: extra "news_id" (long), and "showTitle" (boolean) for
 * whether its title is shown above its text.
 */
public class NewsDetailActivity extends BaseActivity {
    public static final String EXTRA_NEWS_ID = "news_id";
    public static final String EXTRA_SHOW_TITLE = "showTitle";

    public static Intent createIntent(Context context, long newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        intent.putExtra(EXTRA_SHOW_TITLE, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setContentView(R.layout.activity_news_detail);
        TextView titleView = (TextView) findViewById(R.id.news_detail_title);
        TextView textView = (TextView) findViewById(R.id.news_detail_text);
        // Hidden first, so it stays gone when the lookup fails or the news has no title.
        titleView.setVisibility(View.GONE);

        News news;
        try {
            // A missing id extra reads as 0, which is passed to the lookup like any other id.
            news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, getIntent().getLongExtra(EXTRA_NEWS_ID, 0), false);
        } catch (ModelCore.ModelNotFoundException e) {
            textView.setText(R.string.news_not_found);
            return;
        }
        // An intent without the showTitle extra shows the title too, because the default here is
        // true.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true) && news.getTitle() != null) {
            titleView.setText(news.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        // Messages may hold HTML markup.
        textView.setText(news.getText() == null ? "" : Html.fromHtml(news.getText()));
    }
}
