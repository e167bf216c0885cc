/*
 * Shows one event: its id comes from the launching Intent, is posted to an event-detail web
 * service, and the reply fills the title, description, like count and a Picasso-loaded image.
 * After the details arrive, DownloadFile saves the image under external storage and records its
 * path in imageLoc, which the image-share button attaches. The like button posts the stored user
 * id with the event id and raises the shown count when the server reports success. The user id is
 * the U_ID of the last row DatabaseHandler returns. Back and up navigation also start Event when
 * the Intent's isNtfc extra is "1".
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

public class DispEventActivity extends AppCompatActivity {
    Toolbar toolbar;
    int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    TextView txtEventTitle, txtDescription;
    TextView txtlike;
    ProgressBar progressBar;
    ImageButton btnlike, btnshare, btnshareText;
    ImageView imgDetailImage;
    /**
     * These fields start empty and are shared: the background tasks write e_title, e_thumb, e_desc
     * and imageLoc, while onPostExecute and the click handlers read them later on the main thread.
     */
    String eventId = "", usrId = "", ImagePa = "", imageLoc = "", isNtfc = "";
    DatabaseHandler db;
    List<ModelUserDonor> user_details;
    String e_title = "";
    String e_thumb = "";
    String e_desc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Events");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        eventId = getIntent().getStringExtra("event_id");
        isNtfc = getIntent().getStringExtra("isNtfc");
        db = new DatabaseHandler(this);
        user_details = db.getUser();
        // After the loop usrId holds the last row's U_ID. With an empty table it stays "", and
        // that empty value is what the like request sends.
        for (ModelUserDonor m : user_details) {
            usrId = m.getU_ID();
        }

        Log.e("U_ID", "=" + usrId);
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            eventId = getIntent().getStringExtra("event_id");
            System.out.println("Event " + eventId);
        }
        initWidgets();

        getEvent();
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                System.out.println("ImageLoc: " + imageLoc);

                share.putExtra(Intent.EXTRA_SUBJECT, txtEventTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(e_title)+"\n\n" + txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Events"));
            }
        });
        // Text-only share: it sends the same subject and description with a text type and no
        // stream attached.
        btnshareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_SUBJECT, txtEventTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT, txtDescription.getText() + "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share Events"));
            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeForEvent();

            }
        });
        // Passes the full image address, built from the urlLink_event base plus the thumbnail
        // name, to ImageDisplayActivity under the "description" key.
        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ImageDisplayActivity.class);
                intent.putExtra("description", getResources().getString(R.string.urlLink_event) + e_thumb);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While the event request is still loading, going up ends the whole process.
            if (progressBar.getVisibility() == View.VISIBLE) {
                android.os.Process.killProcess(android.os.Process.myPid());

            }
            // This Intent carries isNtfc "1" on to Event. The back path below starts Event without
            // that extra.
            if (getIntent().getStringExtra("isNtfc").equals("1")) {
                Intent intent = new Intent(getApplicationContext(), Event.class);
                intent.putExtra("isNtfc", "1");
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed, and returning true consumes the key so the default
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            android.os.Process.killProcess(android.os.Process.myPid());

        }

        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            Intent intent = new Intent(getApplicationContext(), Event.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }


    /**
     * Must run before getEvent and before the listeners are set in onCreate, because both use
     * these views. The progress bar starts hidden, and only getEvent's task shows it.
     */
    private void initWidgets() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);


        txtEventTitle = (TextView) findViewById(R.id.txtNewsTitle);

        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        // The banner WebView has JavaScript enabled and its cache cleared, so each opening of the
        // screen fetches the page again from the urlLink base.
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.loadUrl(getResources().getString(R.string.urlLink) + "ws_advertise.php");


    }

    /**
     * Fetches the event details on a background thread and fills the views in onPostExecute.
     * Nothing is requested when isInternetAvailable is false.
     */
    private void getEvent() {
        final AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Holds the like count between doInBackground and onPostExecute. It stays "" if the
            // request fails or returns no detail.
            String likeCnt = "";


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // While the bar is visible the request counts as in flight, and the back and up
                // handlers check that.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.urlLink) + "ws_event_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs;
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("event_id", eventId));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            nameValuePairs, "UTF-8");

                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent(), "UTF-8"));
                    String json = "";
                    String line = "";

                    // Blank lines are dropped and the remaining lines are joined without newlines
                    // before JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("NewsDetail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject obj = new JSONObject(je);
                    // The reply is expected as an object whose "Detail" array holds event objects.
                    // Each entry overwrites the same fields, so with several entries the last one
                    // wins. With no "Detail" key or an empty array, the fields keep their earlier
                    // values.
                    if (obj.has("Detail")) {
                        JSONArray jsonarray = obj.getJSONArray("Detail");
                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray
                                    .length(); i++) {
                                JSONObject object = jsonarray
                                        .getJSONObject(i);
                                object.getString("event_id");

                                e_title = object.getString("heading");
                                e_thumb = object.getString("ethumb");
                                e_desc = object.getString("description");
                                object.getString("like_cnt");
                                Log.i("e_thumb", "= " + e_thumb);
                                likeCnt = object.getString("like_cnt");
                                // An empty count becomes "0" so the like handler's
                                // Integer.parseInt gets a number.
                                if (likeCnt.equals("")) {
                                    likeCnt = "0";
                                }

                            }
                        }
                    }


                } catch (Exception e) {
                    // Network and JSON failures end up here. onPostExecute still runs and shows
                    // whatever the fields held before.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : "
                            + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                progressBar.setVisibility(View.GONE);
                if (e_title.equals("") || e_title == null) {
                    e_title = "";
                }
                // Only the title view is shortened: "Annual Health Camp 2" (20 chars) is shown as
                // "Annual Health C...", while the toolbar gets the full title.
                if (e_title.length() > 15) {
                    txtEventTitle.setText(Html.fromHtml(e_title.substring(0, 15) + "..."));
                } else {
                    txtEventTitle.setText(Html.fromHtml(e_title));
                }
                toolbar.setTitle(Html.fromHtml(e_title));
                txtlike.setText(likeCnt);

                if (e_desc.equals("") || e_desc == null) {
                    e_desc = "";
                }
                // LinkMovementMethod makes links in the HTML description clickable.
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                txtDescription.setText(Html.fromHtml(e_desc));

                if (e_thumb.equals("") || e_thumb == null) {
                    e_thumb = "";
                }


                // File extension of the thumbnail, used for the saved file name
                ImagePa = e_thumb.substring(e_thumb.lastIndexOf('.') + 1);
                // For example, "camp.jpg" gives "jpg". With no dot, lastIndexOf returns -1, so the
                // whole name is kept. An empty e_thumb gives "".
                Log.e("ImagePa", "=" + ImagePa);
                Picasso.with(getApplicationContext())
                        .load(getResources().getString(R.string.urlLink_event) + e_thumb)
                        .placeholder(R.drawable.news_icon)
                        .into(imgDetailImage);
                // Arguments are the image address, the file name and the folder key. For example,
                // title "Camp" with thumbnail "a.png" saves as "Camp.png" in the pictures folder.
                new DownloadFile().execute(getResources().getString(R.string.urlLink_event) + e_thumb, e_title + "." + ImagePa, "pictures");


            }

        };
        // Without a usable network the user only sees a toast, and the views keep their layout
        // defaults.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }

    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that reports itself both connected and available.
        // getActiveNetworkInfo is null when there is no active network, and the first check covers
        // that case.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * True from API 23 upward, the first level above LOLLIPOP_MR1.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Saves an image file from a URL under external storage. The three arguments are the address,
     * the file name and the folder key, and the resulting path is stored in imageLoc.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String imagepath = strings[2];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = null;
            // The folder key is compared to "pictures", which is the value getEvent passes.
            if (imagepath.equals("pictures")) {
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "pictures");
            }

            // mkdirs also creates the parent "Connect People" directory when it is missing.
            if (!folder.exists()) {
                folder.mkdirs();
            }


            File file = new File(folder, fileName);

            try {
                // The canonical-path check rejects a name that resolves outside the folder, such
                // as a title of "../x" giving "../x.jpg". Such a name is logged and nothing is
                // saved.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    Log.e("imageLoc: ", "=> invalid file name " + fileName);
                    return null;
                }
                // An existing file with the same name is reused and not downloaded again, so a new
                // image saved under the same title is not fetched.
                if (!file.exists()) {
                    file.createNewFile();
                    imageLoc = file.getPath();
                    FileDownloader.downloadFile(fileUrl, file);
                } else {
                    imageLoc = file.getPath();
                }
                Log.e("imageLoc: ", "=>" + imageLoc);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    /**
     * Posts a like for this event and, on success, raises the shown count by one.
     */
    private void sendLikeForEvent() {
        final AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            getResources().getString(R.string.urlLink)
                                    + "ws_event_like.php");

                    System.out.println("usrId" + usrId);
                    System.out.println("newsId: " + eventId);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();


                    // The form carries usrId and event_id. Unlike getEvent, no charset is given to
                    // UrlEncodedFormEntity, so HttpClient's default encoding applies.
                    nameValuePairs.add(new BasicNameValuePair("usrId", usrId));
                    nameValuePairs.add(new BasicNameValuePair("event_id", eventId));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent(), "UTF-8"));
                    String json = "";
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json = json + line;
                        }
                    }
                    Log.e("new Like: ", "=>" + json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject jsonObject = new JSONObject(tokener);

                    // "1" means the like was counted. Any other value leaves status at 0. A reply
                    // without "status" throws JSONException, which also leaves status 0.
                    String statusCode = jsonObject.getString("status");

                    if (statusCode.equals("1")) {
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

                // The shown count is an integer string once the event loaded (the fetch step
                // turns an empty count into "0"); without a loaded event it stays empty.
                if (status == 1 && txtlike.getText().length() > 0) {
                    // The count only changes on screen and is not read back from the server. For
                    // example, "12" becomes "13".
                    System.out.println("Like Cnt: " + txtlike.getText());
                    txtlike.setText((Integer.parseInt(txtlike.getText().toString()) + 1) + "");
                }
            }
        };
        // Unlike getEvent, there is no connectivity check here. A failed request leaves status 0,
        // so the count stays the same.
        waitForCompletion.execute();
    }
}
