/*
 * Lists one section's entries fetched from the web service and can open a detail screen for a
 * tapped row. A subclass constructor passes the title, list page, image base and id key. It may
 * then call rows to rename the JSON keys for title, thumbnail and date, and opens to choose the
 * detail screen and its extra key; both must run before onCreate, which reads them. onCreate loads
 * the stored user id and wires the list. getEntries then posts in the background and appends each
 * returned object to listEntries, which AdapterEntries renders and the click listener reads by
 * position.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One section's entries from the web service, shown as rows like the main screen's news. Each
 * section screen is a subclass that names its title, list page, image base, the keys of its
 * entries and the detail screen that a row opens.
 */
public class SectionListActivity extends AppCompatActivity {

    private final int titleRes;
    private final String listPage;
    private final int imageBaseRes;
    // The entry id's key; a notification for this section puts the id under the same key.
    private final String idKey;
    /**
     * Defaults for subclasses that never call rows. optString gives "" for a missing key, so such
     * a row shows a blank title and date and no thumbnail.
     */
    private String titleKey = "title", thumbKey = "thumb", dateKey = "date";
    /**
     * Stays null unless opens is called, and row taps then do nothing.
     */
    private Class<?> detailActivity;
    private String detailKey;

    ProgressBar progressBar;
    ListView listView;
    AdapterEntries mAdapter;
    /**
     * Shared by the background task that appends, the adapter that draws and the click listener
     * that reads by position. It is never cleared, and onCreate calls getEntries once.
     */
    ArrayList<JSONObject> listEntries = new ArrayList<>();
    /**
     * Empty until onCreate copies it from the stored users.
     */
    String U_ID = "";

    /**
     * Only subclasses call this. Their no-argument constructors, which the system uses to create
     * activities, fix these values for every instance.
     */
    protected SectionListActivity(int titleRes, String listPage, int imageBaseRes, String idKey) {
        this.titleRes = titleRes;
        this.listPage = listPage;
        this.imageBaseRes = imageBaseRes;
        this.idKey = idKey;
    }

    /**
     * Replaces the three JSON keys that AdapterEntries reads; News, for example, reads NewsTitle,
     * NewsThumb and newsDate.
     */
    protected void rows(String titleKey, String thumbKey, String dateKey) {
        this.titleKey = titleKey;
        this.thumbKey = thumbKey;
        this.dateKey = dateKey;
    }

    protected void opens(Class<?> detailActivity, String detailKey) {
        this.detailActivity = detailActivity;
        this.detailKey = detailKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(titleRes);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Each stored user overwrites U_ID, so the last row returned wins. With no stored user,
        // U_ID stays empty and is still posted.
        for (ModelUserDonor m : new DatabaseHandler(this).getUser()) {
            U_ID = m.getU_ID();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        mAdapter = new AdapterEntries();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (detailActivity == null) {
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), detailActivity);
                // The position indexes listEntries directly, which holds because the adapter's
                // rows are exactly that list in order. isNtfc "0" marks a list tap, so the detail
                // screen's back does not start a list again.
                intent.putExtra(detailKey, listEntries.get(position).optString(idKey));
                intent.putExtra("U_ID", U_ID);
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
                // Must follow startActivity directly for the slide to apply to this transition.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        getEntries();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Posts U_ID, and the notification's id when the intent carries one, to the section's list
     * page; with status "1" the entries under "List" fill the rows.
     */
    private void getEntries() {
        // A notification start carries the entry's id under idKey. An intent without that extra
        // gives null, and then only U_ID is posted.
        final String entryId = getIntent().getStringExtra(idKey);
        AsyncTask<Void, Void, Void> connectionChecker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... parameters) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The list page is always appended to urlLink, whatever imageBaseRes a
                    // subclass chose for thumbnails.
                    HttpPost httpPost = new HttpPost(getResources().getString(R.string.urlLink) + listPage);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("U_ID", U_ID));
                    if (entryId != null) {
                        nameValuePairs.add(new BasicNameValuePair(idKey, entryId));
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line;
                    String json = "";
                    // Blank lines are dropped and the rest are joined without separators before
                    // parsing.
                    while ((line = rd.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("List", "" + json);
                    JSONObject finalResult = new JSONObject(new JSONTokener(json));
                    // getString throws when status is missing, and the catch absorbs it. Any
                    // status other than "1", or a reply without List, adds nothing, so the list
                    // stays empty without a message.
                    if (finalResult.getString("status").equals("1") && finalResult.has("List")) {
                        JSONArray arr = finalResult.getJSONArray("List");
                        for (int i = 0; i < arr.length(); i++) {
                            listEntries.add(arr.getJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                // Runs on the main thread after the appends, so the ListView re-reads getCount and
                // draws the new rows.
                mAdapter.notifyDataSetChanged();
            }
        };
        // Offline, no request is made: a toast shows, and the list stays empty with the progress
        // bar hidden.
        if (isInternetAvailable()) {
            connectionChecker.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network must exist, be connected and be available; a null network info stops
        // the chain before the later calls.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().isAvailable();
    }

    class AdapterEntries extends BaseAdapter {

        public int getCount() {
            return listEntries.size();
        }

        public Object getItem(int pos) {
            return listEntries.get(pos);
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the title, the date and the thumbnail's
            // visibility are all set below, so no visible value from an earlier entry lingers.
            if (convertView == null) {
                convertView = View.inflate(SectionListActivity.this, R.layout.item_news, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            JSONObject entry = listEntries.get(pos);
            title.setText(Html.fromHtml(entry.optString(titleKey)));
            date.setText(Html.fromHtml(entry.optString(dateKey)));
            String thumb = entry.optString(thumbKey);
            // An empty or missing thumbnail hides the image view. Otherwise Picasso loads
            // imageBaseRes's string followed by the file name, e.g. the base followed by road.png.
            if (!thumb.equals("")) {
                thumbnail.setVisibility(View.VISIBLE);
                Picasso.with(getApplicationContext()).load(getResources().getString(imageBaseRes) + thumb).into(thumbnail);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
