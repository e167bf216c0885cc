/*
 * Shows one speech. onCreate reads audioid and isNtfc from the intent, wires the play button, and
 * then calls getSpeech. getSpeech posts audioid in the background and fills the shared fields
 * s_title, s_desc and audioPath; onPostExecute shows the two texts, and the play button reads
 * audioPath. The fields start as empty strings, so an offline start, a failed request or a reply
 * without Detail leaves both texts blank. Back and up share one path, which first reopens the
 * Speeches list when the screen was started from a notification.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * Shows one speech fetched by audioid; its play button hands the speech's audio to the device's
 * player.
 */
public class DispSpeechesActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressBar progressBar;
    TextView txtSpeechTitle, txtDescription;
    ImageButton btnPlay;
    /**
     * All five start empty. audioid and isNtfc are then replaced by the intent's extras, which are
     * null when the caller omitted them. s_title, s_desc and audioPath are written on the
     * background thread, and onPostExecute reads the texts after that work has run.
     */
    String audioid = "", isNtfc = "", s_title = "", s_desc = "", audioPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_speech);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Speech");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Read before getSpeech runs, because the request posts this id.
        audioid = getIntent().getStringExtra("audioid");
        isNtfc = getIntent().getStringExtra("isNtfc");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until getSpeech's task starts. It stays hidden offline, because no task runs
        // then.
        progressBar.setVisibility(View.GONE);
        txtSpeechTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(audioPath), "audio/*");
                startActivity(intent);
            }
        });
        // Called last, after every view is found, because onPreExecute and onPostExecute touch
        // progressBar and the text views.
        getSpeech();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and takes the same path as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Comparing the literal against isNtfc is false for a null extra, so only an explicit "1"
        // (a notification start) opens Speeches. A list tap passes "0" and simply finishes back to
        // the list.
        if ("1".equals(isNtfc)) {
            startActivity(new Intent(getApplicationContext(), Speeches.class));
        }
        finish();
        // Called right after finish so that these slide animations apply to this exit.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /**
     * Posts audioid to ws_speech_detail.php and fills the title, description and audio address.
     */
    private void getSpeech() {
        // The request runs off the main thread; onPreExecute and onPostExecute run on the main
        // thread, so only they touch views.
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.urlLink) + "ws_speech_detail.php");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("audioid", audioid));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line;
                    // Non-blank lines are joined with no separator, e.g. the lines "{", "" and
                    // "\"Detail\":[]}" become {"Detail":[]} before parsing.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("SpeechDetail", "=>" + json);
                    // Any failure here or above, from the network to malformed JSON, lands in the
                    // catch. The fields then keep their earlier values, and onPostExecute still
                    // runs.
                    JSONObject obj = new JSONObject(new JSONTokener(json));
                    if (obj.has("Detail")) {
                        JSONArray jsonarray = obj.getJSONArray("Detail");
                        // Each entry overwrites the three fields, so with several entries the last
                        // one wins. A missing key throws JSONException after that entry's earlier
                        // keys were already stored.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject object = jsonarray.getJSONObject(i);
                            s_title = object.getString("audioTitle");
                            s_desc = object.getString("audioDesc");
                            audioPath = object.getString("audioPath");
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
                // Both texts are parsed as HTML, so tags from the service render and entities
                // decode; empty fields show blank.
                txtSpeechTitle.setText(Html.fromHtml(s_title));
                txtDescription.setText(Html.fromHtml(s_desc));
            }
        };
        // Without an active, connected and available network no task runs: a long toast appears
        // and the screen stays empty.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must pass. getActiveNetworkInfo is null when there is no default
        // network, and the short-circuit then skips the later calls.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().isAvailable();
    }
}
