/*
 * Shows one media item fetched from a server by id and lets the user like it or share it as image
 * or text. onCreate reads the MediaId and isNtfc extras and the user id from the local database,
 * loads an advert page into a WebView, binds views through initWidgets, then calls getMedia.
 * getMedia posts the id on a background task, fills the n_title, n_thumb and n_desc fields and the
 * like count, shows them, loads the image with Picasso and starts DownloadFile, which saves the
 * image to external storage and puts its path in imageLoc for the image share button.
 * sendLikeForMedia posts the user and media ids and raises the shown count when the server answers
 * status 1. A visible progress bar marks a running fetch, and both back paths read it.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DispMediaActivity extends AppCompatActivity {

    /**
     * Set from the "MediaId" intent extra and sent as a form field by both the detail request and
     * the like request.
     */
    String MediaId = "";
    /**
     * Holds the U_ID of the last user row returned by the database, and stays empty when there are
     * no rows.
     */
    String usrId = "";
    TextView txtMediaTitle, txtDescription, txtlike;
    ImageView imgDetailImage;
    /**
     * The thumbnail's extension, the text after its last dot, used to name the saved file.
     */
    String ImagePa = "";
    List<ModelUserDonor> user_details;
    ProgressBar progressBar;
    DatabaseHandler db;
    String imageLoc = "";
    /**
     * "1" means the screen was opened from a notification, and then back navigation starts
     * MediaCoverage before finishing.
     */
    String isNtfc = "";
    Toolbar toolbar;

    /**
     * Filled by getMedia's background task, then read on the main thread in onPostExecute and by
     * the share and image click listeners.
     */
    String n_title = "", n_thumb = "", n_desc = "";

    ImageButton btnlike, btnshare, btnshareText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Media");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        MediaId = getIntent().getStringExtra("MediaId");
        isNtfc = getIntent().getStringExtra("isNtfc");

        //getting user data from database
        db = new DatabaseHandler(this);

        // Each row overwrites usrId, so with two rows the second row's U_ID is the one kept.
        user_details = db.getUser();

        for (ModelUserDonor m : user_details) {
            usrId = m.getU_ID();
        }
        Log.e("U_ID", "=" + usrId);


        // The isNtfc extra must be present, because equals is called on it directly here and in
        // both back handlers.
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            MediaId = getIntent().getStringExtra("MediaId");
            System.out.println("Media: " + MediaId);
        }

        WebView webView1 = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled and the cache cleared, so each visit loads the advert page from
        // the server again.
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.clearCache(true);
        webView1.loadUrl(getResources().getString(R.string.urlLink) + "ws_advertise.php");

        // Must run before getMedia and before the listeners are set, since both use the view
        // fields it assigns.
        initWidgets();

        getMedia();

        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);

                System.out.println("ImageLoc: " + imageLoc);
                share.putExtra(Intent.EXTRA_SUBJECT, txtMediaTitle.getText());
                // The shared text is the title with its HTML rendered, then the shown description,
                // then a download line, separated by blank lines.
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        Html.fromHtml(n_title)
                                + "\n\n" + txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");

                // Attaches the image file saved by DownloadFile, so the share carries the picture
                // only after a download has set imageLoc.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Media"));
            }
        });

        // Shares only the description and the download line as plain text, with no attached
        // stream.
        btnshareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, txtMediaTitle.getText());
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share Media"));
            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLikeForMedia();
            }
        });

        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getApplicationContext(),
                        ImageDisplayActivity.class);
                // The full image address is passed under the "description" key, built the same way
                // as the address Picasso loads.
                intent.putExtra(
                        "description",
                        getResources().getString(R.string.urlLink_media)
                                + n_thumb);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toolbar back icon action Listener
        if (item.getItemId() == android.R.id.home) {
            // If the detail fetch is still running, the whole process is killed instead of only
            // closing the screen.
            if (progressBar.getVisibility() == View.VISIBLE) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // When opened from a notification, the list screen is started with isNtfc "1"; the
            // hardware back path starts it without that extra.
            if (getIntent().getStringExtra("isNtfc").equals("1")) {
                Intent intent = new Intent(getApplicationContext(),
                        MediaCoverage.class);
                intent.putExtra("isNtfc", "1");
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_right);
        }
        // The superclass result is returned even after the activity has finished.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // True for back, so the key is consumed; any other key, such as volume, goes to the
        // default handler.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // a running download is stopped by killing the process
        if (progressBar.getVisibility() == View.VISIBLE) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Same notification check as the toolbar path, but MediaCoverage is started with no isNtfc
        // extra.
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            Intent intent = new Intent(getApplicationContext(),
                    MediaCoverage.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_right);

    }

    private void initWidgets() {

        // Hidden at first; getMedia shows it only while the detail request runs.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);
        txtMediaTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
    }


    /**
     * The detail request runs only when isInternetAvailable is true; otherwise a toast is shown
     * and the fields keep their empty defaults.
     */
    private void getMedia() {

        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Keeps the like count of the last element read from the response.
            String likeCnt = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.urlLink)
                            + "ws_media_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs
                            .add(new BasicNameValuePair("MediaId", MediaId));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent(), "UTF-8"));
                    String json = "";
                    String line = null;

                    // Blank lines are dropped and the rest joined with no separator, so the whole
                    // reply is parsed as one JSON string.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("MediaDetail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject obj = new JSONObject(je);
                    // Without a "Detail" key the title, thumbnail, description and like count all
                    // stay empty.
                    if (obj.has("Detail")) {
                        JSONArray jsonarray = obj.getJSONArray("Detail");

                        if (jsonarray.length() > 0) {
                            // Each element overwrites the same fields, so with several elements
                            // the last one is shown.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject object = jsonarray.getJSONObject(i);
                                // The values read here are thrown away, but getString throws if a
                                // key is missing, which stops parsing at that element.
                                object.getString("MediaId");
                                n_title = object.getString("MediaTitle");
                                n_thumb = object.getString("MediaThumb");
                                n_desc = object.getString("MediaDesc");
                                object.getString("like_cnt");

                                Log.i("n_thumb", "= " + n_thumb);

                                likeCnt = object.getString("like_cnt");
                                // An empty like count is shown as "0".
                                likeCnt = likeCnt.equals("") ? "0" : likeCnt;
                            }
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

                if (n_title.equals("") || n_title == null) {
                    n_title = "";
                }
                // Titles over 15 characters are cut to 15 plus "..."; for example "Community
                // Gathering Photos" becomes "Community Gathe...", and only in that case is the
                // toolbar title changed from "Media".
                if (n_title.length() > 15) {
                    txtMediaTitle.setText(Html.fromHtml(n_title.substring(0, 15)
                            + "..."));
                    toolbar.setTitle(n_title.substring(0, 15) + "...");
                } else {
                    txtMediaTitle.setText(Html.fromHtml(n_title));
                }

                txtlike.setText(likeCnt);
                if (n_desc.equals("") || n_desc == null) {
                    n_desc = "";
                }
                // Makes links in the HTML description clickable.
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                txtDescription.setText(Html.fromHtml(n_desc));

                if (n_thumb.equals("") || n_thumb == null) {
                    n_thumb = "";
                }
                // For "img/a.photo.jpg" this gives "jpg"; with no dot, lastIndexOf returns -1, so
                // the whole name is kept, and an empty name gives "".
                ImagePa = n_thumb.substring(n_thumb.lastIndexOf('.') + 1);
                Log.e("ImagePa", "=" + ImagePa);

                Picasso.with(getApplicationContext())
                        .load(getResources().getString(R.string.urlLink_media)
                                + n_thumb).placeholder(R.drawable.news_icon)
                        .into(imgDetailImage);

                // Saves the image into the pictures folder under the title plus the extension, so
                // title "Meet" with thumbnail "x.png" is saved as "Meet.png".
                new DownloadFile().execute(getResources().getString(R.string.urlLink_media) + n_thumb, n_title + "." + ImagePa,
                        "pictures");
            }
        };
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Internet service is not available", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void sendLikeForMedia() {
        // Unlike getMedia, this runs with no connectivity check and no progress bar.
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            getResources().getString(R.string.urlLink)
                                    + "ws_media_like.php");
                    System.out.println("usrId" + usrId);
                    System.out.println("MediaId: " + MediaId);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("usrId", usrId));
                    nameValuePairs.add(new BasicNameValuePair("MediaId",
                            MediaId));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("new Like: ", "=>" + json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    // Any status other than "1" leaves status at 0, so the count on screen does
                    // not change.
                    if (finalResult.getString("status").equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }

                } catch (IOException io) {
                    io.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The length check skips the increment while the like count is still empty.
                if (status == 1 && txtlike.getText().length() > 0) {
                    System.out.println("Like Cnt: " + txtlike.getText());
                    // The count is raised locally by one and not re-read from the server. For
                    // example, "4" becomes "5"; with no media loaded it stays empty.
                    txtlike.setText(""
                            + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };
        waitForCompletion.execute();
    }

    /**
     * True only when an active network exists and reports itself both connected and available.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * The arguments are the image's full address, the file name and the folder key, in that order.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String imagepath = strings[2];
            String extStorageDirectory = Environment
                    .getExternalStorageDirectory().toString();
            File folder;

            // Any key other than "pictures" saves under the Media folder; getMedia always passes
            // "pictures".
            if (!imagepath.equals("pictures")) {
                folder = new File(extStorageDirectory, "Connect People"
                        + File.separatorChar + "Media");
            } else {
                folder = new File(extStorageDirectory, "Connect People"
                        + File.separatorChar + "pictures");
            }

            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            try {
                // A name that resolves outside the folder, such as a title containing "../", is
                // skipped with imageLoc left unchanged.
                if (!isInsideFolder(folder, file)) {
                    return null;
                }
                // An existing file is reused without downloading again; for a new file, imageLoc
                // is set before the download starts.
                if (!file.exists()) {
                    file.createNewFile();
                    imageLoc = file.getPath();
                    FileDownloader.downloadFile(fileUrl, file);

                } else {
                    imageLoc = file.getPath();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * Canonical paths resolve ".." and links, and the trailing separator stops a sibling
         * folder such as "pictures2" from passing as being inside "pictures".
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
    }
}
