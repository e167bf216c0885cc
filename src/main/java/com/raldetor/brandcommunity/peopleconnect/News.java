/*
 * Lists news from ws_news_list.php with NewsTitle, NewsThumb and newsDate rows; a tap opens
 * DispNewsActivity with NewsId.
 */
package com.raldetor.brandcommunity.peopleconnect;

/**
 * The ward's news.
 */
public class News extends SectionListActivity {
    public News() {
        super(R.string.news, "ws_news_list.php", R.string.urlLink_news, "NewsId");
        rows("NewsTitle", "NewsThumb", "newsDate");
        opens(DispNewsActivity.class, "NewsId");
    }
}
