/*
 * Shows one news item fetched by id from a web service: its title, HTML description, like count
 * and image, plus an advertisement banner. onCreate reads the intent extras and the stored user
 * id, builds the views, then starts getNews. The background part of getNews fills the n_title,
 * n_thumb and n_desc fields, and its onPostExecute renders them. It then starts DownloadFile,
 * which saves the image to external storage and records its path in imageLoc for the image share
 * button. The like button posts the user and news ids and, on success, adds one to the shown
 * count.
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
import android.webkit.WebSettings;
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

public class DispNewsActivity extends AppCompatActivity
{
    Toolbar toolbar;
    /**
     * Read from the "NewsId" extra and posted to both the detail and the like services; stays
     * empty only if initialised here and never set.
     */
    String newsId = "";
    ImageButton btnlike,btnshare,btnshareText;
    TextView txtNewsTitle, txtDescription,txtlike;
    ImageView imgDetailImage;
    ProgressBar progressBar;
    DatabaseHandler db;
    /**
     * Filled from the local user table; with several rows the last one wins, and with none it
     * stays empty and is still posted.
     */
    String usrId = "";
    List<ModelUserDonor> user_details;
    /**
     * ImagePa holds the image file extension taken from n_thumb; imageLoc holds the saved image
     * path, written on DownloadFile's background thread and empty until then.
     */
    String ImagePa="",imageLoc="";
    String isNtfc ="";
    /**
     * These three fields are written by getNews in the background and read later on the UI thread
     * in onPostExecute and the click handlers.
     */
    String n_title  = "";
    String n_thumb  = "";
    String n_desc  = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("News");
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        newsId = getIntent().getStringExtra("NewsId");
        isNtfc = getIntent().getStringExtra("isNtfc");

        db = new DatabaseHandler(DispNewsActivity.this);
        user_details = db.getUser();
        // Only the last user's id survives the loop.
        for (ModelUserDonor m : user_details) {
            usrId = m.getU_ID();
        }
        Log.e("U_ID","="+usrId);

        // Reads NewsId again only when isNtfc is "1"; the value is the same extra already read
        // above.
        if (getIntent().getStringExtra("isNtfc").equals("1"))
        {
            newsId = getIntent().getStringExtra("NewsId");
            System.out.println("News: "+ newsId);
        }

        // Must run before getNews and the listener setup below, because both use the views it
        // looks up.
        initWidgets();
        getNews();

        btnshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);

                System.out.println("ImageLoc: "+imageLoc);
                // Add data to the intent, the receiving app will decide what to do with it.
                share.putExtra(Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                // The text combines the title rendered from HTML, the description as shown, and a
                // fixed app download line.
                share.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(n_title)+"\n\n"+txtDescription.getText()+"\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share News"));
            }
        });
        btnshareText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);

                // Add data to the intent, the receiving app will decide what to do with it.
                share.putExtra(Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT,
                        txtDescription.getText()+"\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en");
                // Text-only variant: same subject and description, no title line and no attached
                // image.
                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share News"));
            }
        });
        btnlike.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                sendLikeForNews();
            }
        });

        imgDetailImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),ImageDisplayActivity.class);
                // The full image URL is the urlLink_news resource followed by n_thumb, passed
                // under the "description" key.
                intent.putExtra("description", getResources().getString(R.string.urlLink_news)
                        + n_thumb);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // A visible progress bar means the detail request is still running; in that case the
            // whole app process is ended.
            if (progressBar.getVisibility() == View.VISIBLE) {
                android.os.Process.killProcess(android.os.Process.myPid());

            }
            // When the screen was opened with isNtfc "1", the News list is started (passing isNtfc
            // "1" on) before this screen finishes.
            if (getIntent().getStringExtra("isNtfc").equals("1"))
            {
                Intent intent = new Intent(getApplicationContext(), News.class);
                intent.putExtra("isNtfc","1");
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }

        // The parent handler still runs for every item, including home.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is routed to onBackPressed and reports as handled; other keys get the default
            // handling.
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();
                break;
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Unlike the home button, this path starts News without the isNtfc extra.
        if (getIntent().getStringExtra("isNtfc").equals("1"))
        {
            Intent intent = new Intent(getApplicationContext(), News.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    private void initWidgets() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until getNews begins a request, which is also how the back handlers tell a load
        // is in progress.
        progressBar.setVisibility(View.GONE);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);
        txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        // Advertisement banner
        WebView webView1 = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView1.getSettings();
        // The banner page from ws_advertise.php gets JavaScript enabled and is loaded with its
        // cache cleared each time the screen opens.
        webSettings.setJavaScriptEnabled(true);
        webView1.clearCache(true);

        webView1.loadUrl(getResources().getString(R.string.urlLink) + "ws_advertise.php");
    }
    private void getNews() {
        // Runs the detail request off the UI thread; the progress bar shows before the request and
        // hides in onPostExecute, which then starts the image download.
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Holds the like_cnt of the last item read, with an empty value turned into "0"; stays
            // "" if no item arrives.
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
                    String url_select = getResources().getString(R.string.urlLink) + "ws_news_detail.php";
                    HttpPost httppost = new HttpPost(url_select);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("NewsId", newsId));
                    // The NewsId form body is encoded as UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = "";
                    // Non-blank lines are joined without line breaks into one JSON string.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("NewsDetail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject obj = new JSONObject(je);
                    // With no NewsDetail key or an empty array, the fields keep their earlier
                    // values and likeCnt stays "".
                    if (obj.has("NewsDetail"))
                    {
                        JSONArray jsonarray = obj.getJSONArray("NewsDetail");
                        if (jsonarray.length() > 0)
                        {
                            // Each element overwrites the same fields, so with several items only
                            // the last one is shown.
                            for (int i=0; i < jsonarray.length(); i++) {
                                JSONObject object = jsonarray.getJSONObject(i);
                                object.getString("NewsId");
                                n_title = object.getString("NewsTitle");
                                n_thumb = object.getString("NewsThumb");
                                n_desc = object.getString("newsDesc");
                                object.getString("like_cnt");
                                Log.i("n_thumb", "= "+ n_thumb);
                                likeCnt = object.getString("like_cnt");
                                likeCnt = likeCnt.equals("") ? "0" : likeCnt;
                            }
                        }

                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);

                if(n_title.equals("") || n_title==null){
                    n_title="";
                }

                // Titles over 15 characters are cut on the raw HTML text: a 20-character title
                // shows its first 15 plus "...", and the full title goes into the toolbar. Shorter
                // titles leave the toolbar as "News".
                if(n_title.length()>15)

                {
                    txtNewsTitle.setText(Html.fromHtml(n_title.substring(0,15)+"..."));
                    toolbar.setTitle(n_title);
                }
                else
                {
                    txtNewsTitle.setText(Html.fromHtml(n_title));
                }
                txtlike.setText(likeCnt);
                if(n_desc.equals("") || n_desc==null){
                    n_desc="";
                }
                // Lets links inside the HTML description be tapped.
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                txtDescription.setText(Html.fromHtml(n_desc));

                if(n_thumb.equals("") || n_thumb==null){
                    n_thumb="";
                }
                // Takes the text after the last dot: "img/photo.jpg" gives "jpg". With no dot,
                // lastIndexOf returns -1, so the whole n_thumb is used.
                ImagePa = n_thumb.substring(n_thumb.lastIndexOf('.') + 1);
                Log.e("ImagePa","="+ImagePa);

                // Picasso loads the image asynchronously and shows the news icon until it arrives.
                Picasso.with(getApplicationContext())
                        .load(getResources().getString(R.string.urlLink_news) + n_thumb)
                        .placeholder(R.drawable.news_icon)
                        .into(imgDetailImage);

                // The image is saved in the pictures folder under the title plus extension, e.g.
                // title "Meet" and "jpg" give "Meet.jpg".
                new DownloadFile().execute(getResources().getString(R.string.urlLink_news) + n_thumb, (n_title + "." + ImagePa), "pictures");


            }
        };

        // When offline, only a toast is shown: no request runs, the progress bar stays hidden and
        // the views keep their layout contents.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }

    }

    private void sendLikeForNews() {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Stays 0 unless the response's "status" is exactly "1"; read by onPostExecute.
            int status=0;

            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    HttpClient httpclient=new DefaultHttpClient();
                    HttpPost httppost=null;

                    httppost = new HttpPost(getResources().getString(R.string.urlLink)+"ws_news_like.php");
                    System.out.println("usrId" + usrId);
                    System.out.println("newsId: "+newsId);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("usrId",usrId));
                    nameValuePairs.add(new BasicNameValuePair("NewsId",newsId));
                    // No charset is given here, so the library's default form encoding applies,
                    // unlike the UTF-8 used in getNews.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json+= line;
                        }
                    }
                    Log.e("new Like: ", "=>"+json);

                    JSONTokener tokener=new JSONTokener(json);
                    JSONObject job=new JSONObject(tokener);
                    // A missing "status" key throws JSONException, which is caught below and
                    // leaves status at 0.
                    String statusLike = job.getString("status");
                    if(statusLike.equals("1"))
                    {
                        status=1;
                    }
                    else
                    {
                        status=0;
                    }
                }
                catch(IOException io)
                {
                    io.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // For example, with status 1 and the count showing "12", the label becomes "13".
                if(status==1 && txtlike.getText().length() > 0)
                {
                    System.out.println("Like Cnt: "+txtlike.getText());
                    // The like is counted locally by adding one to the shown number rather than
                    // reloading it. Without a loaded news item the count stays empty.
                    txtlike.setText(""+(Integer.parseInt(txtlike.getText().toString())+1));
                }
        }
        };

        // Runs without the isInternetAvailable check; a failed request leaves status 0 and the
        // count unchanged.
        waitForCompletion.execute();
    }


    public boolean isInternetAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Online only when an active network exists and reports itself both connected and
        // available.
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected()
                && cm.getActiveNetworkInfo().isAvailable())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Saves the news image to external storage so it can be attached when sharing
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Arguments in order: image URL, file name, and a folder selector.
            String fileUrl = strings[0];
            String fileName = strings[1];
            String imagepath = strings[2];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

            File folder;

            // "pictures" selects the pictures subfolder; any other value selects News. Both sit
            // under "Connect People" at the external storage root.
            if (!imagepath.equals("pictures")) {
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "News");
            } else {
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "pictures");
            }

            // Creates the whole folder chain on first use.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, fileName);



            try {
                // The file name comes from the news title, so a name that resolves outside the
                // folder stops the task before any file is created and leaves imageLoc unchanged.
                if (!isInsideFolder(folder, file)) {
                    return null;
                }
                // An existing file with the same name is reused without downloading again; both
                // branches record its path.
                if(!file.exists())
                {
                    file.createNewFile();

                    // The path is recorded before FileDownloader.downloadFile writes the content.
                    imageLoc = file.getPath();
                    FileDownloader.downloadFile(fileUrl, file);
                }
                else
                {
                    imageLoc = file.getPath();
                }
            } catch (IOException e1) {
                // On an IOException, imageLoc keeps whatever value it had before.
                e1.printStackTrace();
            }
            return null;
        }

        private boolean isInsideFolder(File folder, File file) throws IOException {
            // Canonical paths resolve ".." and links, and the trailing separator stops a sibling
            // such as "pictures2" from matching. For example, "../x.jpg" resolves to the Connect
            // People folder itself and returns false.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
    }
}
