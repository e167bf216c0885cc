/*
 * Shows one message fetched from the server by the id passed in the launching intent. The user can
 * like it, share it with or without its picture, open the picture full screen, or dial the
 * poster's number. onCreate reads the intent and the stored user id, binds the views through
 * initWidgets, then calls getMessage, which posts the id on a background thread and fills the
 * views on the main thread. Once the details arrive, DownloadFile saves the picture to external
 * storage and records its path in imageLoc, which the picture share button reads. When the intent
 * carries isNtfc "1", leaving the screen first opens the Messages screen.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class DispMessageActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressBar progressBar;
    TextView txtlike, txtUser, txtMob;
    TextView txtMessageTitle, txtDescription;
    ImageView imgDetailImage;
    ImageButton btnlike, btnshare, btnshareText;
    /**
     * msgId comes from the intent and usrId from the local database, while usrName and mobno are
     * filled by the fetch. ImagePa holds the picture's file extension. imageLoc is set by
     * DownloadFile on a worker thread and stays empty until then, so until then the picture share
     * builds its stream URI from an empty path.
     */
    String msgId = "", usrId = "", ImagePa = "", usrName = "", mobno = "", imageLoc = "", isNtfc = "";

    /**
     * Title, thumbnail file name and HTML description of the message, written by the background
     * fetch and read by onPostExecute and the click handlers. They start empty, so the display
     * steps still run with blank text when the fetch fails.
     */
    String n_title = "", n_thumb = "", n_desc = "";
    DatabaseHandler db;
    List<ModelUserDonor> user_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_messages);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Message");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        msgId = getIntent().getStringExtra("msgId");
        isNtfc = getIntent().getStringExtra("isNtfc");

        db = new DatabaseHandler(this);
        // getUser returns a list and the loop keeps the id of the last entry. With one stored user
        // that is the user's id, and with none usrId stays "".
        user_details = db.getUser();
        for (ModelUserDonor m : user_details)
            usrId = m.getU_ID();

        Log.e("U_ID", "=" + usrId);

        // Re-reads the same extra read above, so for notification launches this only adds logging.
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            msgId = getIntent().getStringExtra("msgId");
            System.out.println("msgId: " + msgId);
            Log.e("msgId=>", msgId);
        }

        // Must run before getMessage and before the listeners below, because both use the view
        // fields it assigns.
        initWidgets();
        getMessage();

        // getMessage only starts an async task, so these handlers can fire before the details
        // arrive, while the title, description and imageLoc are still empty.
        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                System.out.println("ImageLoc: " + imageLoc);
                share.putExtra(Intent.EXTRA_SUBJECT, txtMessageTitle.getText());
                // The text joins the title rendered from HTML, the description as already shown,
                // and the app download line. The stream points at the file DownloadFile saved.
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(n_title) + "\n\n" + txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Message"));
            }
        });

        // Same subject and text as the picture share, but with no stream attached, so only text is
        // sent.
        btnshareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, txtMessageTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT, txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");

                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share Message"));
            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendLikeForMessage();
            }
        });

        // The full picture address is the message base URL from resources plus the thumbnail name,
        // passed under the key "description".
        imgDetailImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageDisplayActivity.class);
                intent.putExtra("description", getResources().getString(R.string.urlLink_message) + n_thumb);
                startActivity(intent);
            }
        });

        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
        // without the user.
        txtMob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobno));
                startActivity(intent);
            }
        });
    }

    //menu item select listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow mirrors onBackPressed, except this Messages intent omits the isNtfc extra.
        // While the progress bar is visible the whole process is ended, so nothing after that line
        // runs.
        if (item.getItemId() == android.R.id.home) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            if (getIntent().getStringExtra("isNtfc").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), Messages.class);
                intent.putExtra("U_ID", "" + usrId);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returns true for the back key so the default handling does not also run after
        // onBackPressed.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    //To initialize widgets
    private void initWidgets() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden at start. getMessage shows it only for the length of the fetch, and the back
        // handlers read its visibility to tell whether loading is in progress.
        progressBar.setVisibility(View.GONE);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtlike = (TextView) findViewById(R.id.txtlike);

        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);
        txtMessageTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        txtMob = (TextView) findViewById(R.id.txtMob);
        txtUser = (TextView) findViewById(R.id.txtUser);

        // Loads a page from the server's base URL with JavaScript on. The cache is cleared each
        // time the screen opens, so the page is fetched fresh.
        WebView webView1 = (WebView) findViewById(R.id.webView);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.clearCache(true);
        webView1.loadUrl(getResources().getString(R.string.urlLink) + "ws_advertise.php");
    }

    //get messages
    private void getMessage() {

        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute. AsyncTask runs these in that
            // order, so the read sees the write.
            String likeCnt = "";

            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... unused) {

                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.urlLink) + "ws_message_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("msgId", msgId));

                    // The id is form-encoded as UTF-8 in the POST body.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);

                    //get Http Response
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    // Blank lines are dropped and the rest are joined with no separator, giving
                    // the body as one string. JSON needs no line breaks between tokens, so it
                    // still parses.
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        if (!line.trim().equals(""))
                            json = json + line;
                    }

                    Log.e("MessageDetail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    // A body that is not a JSON object throws here. The catch below only logs it,
                    // and onPostExecute then shows the fields as they were, empty on a first load.
                    JSONObject obj = new JSONObject(je);

                    if (obj.has("Detail")) {
                        JSONArray jsonarray = obj.getJSONArray("Detail");

                        if (jsonarray.length() > 0) {
                            // Each entry overwrites the same fields, so with several entries the
                            // last one wins. An empty array, or no "Detail" key, leaves everything
                            // empty.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject object = jsonarray.getJSONObject(i);

                                // These two reads discard their values, but getString still throws
                                // JSONException when a key is absent, which skips the rest of the
                                // parse.
                                object.getString("msgId");
                                n_title = object.getString("msgTitle");
                                usrName = object.getString("usrName");
                                mobno = object.getString("mobno");
                                n_thumb = object.getString("msgThumb");
                                n_desc = object.getString("msgDesc");
                                object.getString("like_cnt");

                                Log.i("n_thumb", "= " + n_thumb);

                                likeCnt = object.getString("like_cnt");
                                // An empty count becomes "0", so the like handler can later parse
                                // the shown text as an integer.
                                likeCnt = likeCnt.equals("") ? "0" : likeCnt;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches every failure, network or parse, and only logs it. The user sees no
                    // error beyond blank fields.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            protected void onPostExecute(Void unused) {
                progressBar.setVisibility(View.GONE);

                //settingHeading
                n_title = n_title.equals("") || n_title == null ? "" : n_title;
                // Titles longer than 15 characters are cut. A 20-character title shows its first
                // 15 plus "...", 18 characters in all, in both the heading and the toolbar.
                if (n_title.length() > 15) {
                    txtMessageTitle.setText(Html.fromHtml(n_title.substring(0, 15) + "..."));
                    toolbar.setTitle(n_title.substring(0, 15) + "...");
                } else {
                    txtMessageTitle.setText(Html.fromHtml(n_title));
                    toolbar.setTitle(n_title);
                }
                txtlike.setText(likeCnt);
                n_desc = n_desc.equals("") || n_desc == null ? "" : n_desc;

                // Makes links inside the HTML description respond to taps.
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());

                txtDescription.setText(Html.fromHtml(n_desc));

                usrName = (usrName == null && usrName == "") ? "" : usrName;
                txtUser.setText("Added By: " + usrName);

                mobno = (mobno == null && mobno == "") ? "" : mobno;
                txtMob.setText("Mob. " + mobno);
                // The number gets a distinct colour; the listener set in onCreate opens the dialer
                // when it is tapped.
                txtMob.setTextColor(Color.parseColor("#009688"));

                //setting message image
                n_thumb = n_thumb.equals("") || n_thumb == null ? "" : n_thumb;
                // Takes the text after the last dot: "a.b.png" gives "png". With no dot,
                // lastIndexOf returns -1, the start becomes 0, and the whole name is used.
                ImagePa = n_thumb.substring(n_thumb.lastIndexOf('.') + 1);
                Log.e("ImagePa", "=" + ImagePa);

                Picasso.with(getApplicationContext()).load(getResources().getString(R.string.urlLink_message) + n_thumb)
                        .placeholder(R.drawable.news_icon).into(imgDetailImage);

                // Started only here because it needs n_thumb and n_title from the fetch. The file
                // name is the title plus the extension, so title "Meet" with thumbnail "x.jpg"
                // saves "Meet.jpg" in the pictures folder.
                new DownloadFile().execute(getResources().getString(R.string.urlLink_message) + n_thumb, n_title + "." + ImagePa, "pictures");
            }
        };

        // With no network the user gets a toast and no fetch. The progress bar stays hidden and
        // the views keep their layout text.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    /////////send like for the message
    private void sendLikeForMessage() {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Set to 1 only when the reply's status equals "1". Any caught failure leaves it at 0,
            // so the count is not raised.
            int status = 0;

            @Override

            protected Void doInBackground(Void... unused) {

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.urlLink) + "ws_message_like.php");

                    System.out.println("usrId" + usrId);
                    System.out.println("msgId: " + msgId);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // Add your data
                    nameValuePairs.add(new BasicNameValuePair("usrId", usrId));
                    nameValuePairs.add(new BasicNameValuePair("msgId", msgId));
                    // Encode HTTP post parameters
                    final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "", line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals(""))
                            json += line;
                    }

                    Log.e("new Like: ", "=>" + json);

                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject JO = new JSONObject(tokener);
                    // getString throws JSONException if "status" is missing; the catch below
                    // leaves status at 0.
                    String stat = JO.getString("status");
                    // searching for status
                    if (stat.equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }


                } catch (final IOException io) {
                    io.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void unused) {

                // Status 1 is the only reply that raises the count, and only on screen by one; the
                // server count is not fetched again. The shown text is an integer once the
                // message loaded, and stays empty without it.
                if (status == 1 && txtlike.getText().length() > 0) {
                    System.out.println("Like Cnt: " + txtlike.getText());
                    txtlike.setText("" + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };

        // Runs with no connectivity check. A network failure arrives as an IOException, caught in
        // doInBackground with status left at 0.
        waitForCompletion.execute();
    }

    //Check wherther internet is on or off
    public boolean isInternetAvailable() {
        // getActiveNetworkInfo returns null when there is no active network, so the null test
        // comes first. It is called again for each later check.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // test for connection
        return (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().isAvailable());
    }

    //Class to download files
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Expected arguments are the image's full address (message base URL plus thumbnail), the file
            // name to save as, and a folder key; "pictures" selects the pictures folder and any
            // other value selects message.
            String fileUrl = strings[0];
            String fileName = strings[1];
            String imagepath = strings[2];
            // Files go under "Connect People/pictures" or "Connect People/message" at the root of
            // external storage.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder;

            if (!imagepath.equals("pictures"))
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "message");
            else
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "pictures");

            if (!folder.exists()) {
                // The mkdirs result is not checked. If the folder cannot be made, createNewFile
                // throws an IOException, which is caught below.
                folder.mkdirs();
            }
            final File file = new File(folder, fileName);
            try {
                // The name comes from the message title and can hold ".." or separators. If the
                // resolved file lands outside the folder nothing is saved and imageLoc is
                // unchanged. For example, "../x.jpg" resolves to "Connect People/x.jpg" and fails
                // the check.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return null;
                }
                // An existing file with the same name is reused without downloading again; only
                // its path is recorded.
                if (!file.exists()) {
                    file.createNewFile();
                    // The path is recorded before the download starts, so a share during the
                    // download points at a file still being written.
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
    }

    //when user clicks androird device back button
    @Override
    public void onBackPressed() {
        // Same exit logic as the Up arrow: while loading, the process ends here and the rest does
        // not run.
        if (progressBar.getVisibility() == View.VISIBLE) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            Intent intent = new Intent(getApplicationContext(), Messages.class);
            // Unlike the Up arrow path, this passes isNtfc "1" on to Messages along with the user
            // id.
            intent.putExtra("isNtfc", "1");
            intent.putExtra("U_ID", "" + usrId);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }
}
