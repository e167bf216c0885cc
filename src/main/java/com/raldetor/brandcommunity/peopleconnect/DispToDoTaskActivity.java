package com.raldetor.brandcommunity.peopleconnect;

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

public class DispToDoTaskActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * taskId comes from the intent and usrId from the local user table. ImagePa holds the image
     * file extension taken from t_thumb, and imageLoc holds the saved image's local path, which
     * stays "" until DownloadFile sets it.
     */
    String taskId = "", usrId = "", ImagePa = "", imageLoc = "";
    ProgressBar progressBar;
    ImageButton btnlike, btnshare,btnshareText;
    TextView txtlike,txtTaskTitle, txtDescription;
    ImageView imgDetailImage;
    /**
     * t_title, t_thumb and t_desc start as "" and are overwritten by getTask's background step;
     * the share and image listeners read whatever they hold at click time.
     */
    String isNtfc = "",t_title = "", t_thumb = "", t_desc = "";
    DatabaseHandler db;
    List<ModelUserDonor> user_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("To Do Task");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

            // get Task Id to get Selected Task Details
            taskId = getIntent().getStringExtra("taskId");
            isNtfc = getIntent().getStringExtra("isNtfc");

        db = new DatabaseHandler(this);
        user_details = db.getUser();
        // Each pass overwrites usrId, so the last stored user wins; with no stored user, usrId
        // stays "" and is sent that way by sendLikeForTask.
        for (ModelUserDonor n : user_details) {
            usrId = n.getU_ID();
        }
        Log.e("U_ID", "=" + usrId);
        // This reads the same "taskId" extra already read above, so taskId does not change; isNtfc
        // "1" matters mainly to the Up and Back handlers.
        if(getIntent().getStringExtra("isNtfc").equals("1")){
            taskId = getIntent().getStringExtra("taskId");
            System.out.println("Task "+taskId);
        }
        initWidgets(); // to initialize widgets defined on layout
        getTask(); // to get Task details from server based on Task Id

        // click listener on Share button to share Task with image using Share Intent
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent share = new Intent(Intent.ACTION_SEND);
                System.out.println("ImageLoc: "+imageLoc);

                share.putExtra(Intent.EXTRA_SUBJECT, txtTaskTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(t_title)+
                        "\n\n"+txtDescription.getText()+"\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.example.peopleconnect&hl=en");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Task"));
            }
        });

        // click listener on Share button to share Task text using Share Intent
        btnshareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent share = new Intent(Intent.ACTION_SEND);

                share.putExtra(Intent.EXTRA_SUBJECT, txtTaskTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT,
                        txtDescription.getText()+"\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.example.peopleconnect&hl=en");
                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share Task"));
            }
        });

        // click listener for like of the task
        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendLikeForTask();
            }
        });

        // Image Click listener to show Image in Large Scale
        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ImageDisplayActivity.class);
                // Passes the full image URL (urlLink_todo plus t_thumb) under the "description"
                // key; before the fetch ends, t_thumb is "" and only the base URL is sent.
                intent.putExtra("description",getResources().getString(R.string.urlLink_todo)+t_thumb);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The progress bar is visible only between getTask's onPreExecute and
                // onPostExecute, so pressing Up during the fetch ends the whole app process, not
                // just this screen.
                if(progressBar.getVisibility()==View.VISIBLE){
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                if (getIntent().getStringExtra("isNtfc").equals("1")){
                    Intent intent = new Intent(getApplicationContext(),TODOTASKActivity.class);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if(progressBar.getVisibility()==View.VISIBLE){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (getIntent().getStringExtra("isNtfc").equals("1")){
            Intent intent = new Intent(getApplicationContext(),TODOTASKActivity.class);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    /* Method to Initialize Widgets */
    private void initWidgets() {
        // The bar starts hidden; getTask shows it only after the connectivity check passes.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);
        txtTaskTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);

        // The web view loads ws_advertise.php from the urlLink base with JavaScript on, and clears
        // its cache every time the screen is created.
        WebView webView1 = (WebView) findViewById(R.id.webView);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.clearCache(true);
        webView1.loadUrl(getResources().getString(R.string.urlLink)+"ws_advertise.php");
    }

    /* Method to get all details of the Task using the todo detail Webservice*/
    private void getTask() {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // likeCnt stays "" unless a Detail entry is parsed, so a failed fetch leaves the like
            // counter blank.
            String likeCnt = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(progressBar.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.urlLink)+"ws_todo_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("todoId", taskId));  // to get the Task using task id in background from server
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    // Non-blank lines are joined with no separator, so the JSON is parsed as one
                    // string and blank lines are dropped.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("ToDoDetail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject obj = new JSONObject(je);
                    if (obj.has("Detail")) {
                        JSONArray jsonarray = obj.getJSONArray("Detail");
                        if (jsonarray.length() > 0) {
                            // Every entry overwrites the same fields, so with several entries only
                            // the last one is shown.
                            for (int x = 0; x < jsonarray.length(); x++) {
                                JSONObject object = jsonarray.getJSONObject(x);
                                object.getString("todoId");
                                t_title = object.getString("todoTitle");
                                t_thumb = object.getString("todoThumb");
                                t_desc = object.getString("todoDesc");
                                object.getString("like_cnt");
                                Log.i("n_thumb","= "+t_thumb);
                                likeCnt = object.getString("like_cnt");
                                // An empty like_cnt becomes "0", so the counter shows a number and
                                // sendLikeForTask can add to it.
                                if (likeCnt.equals("")) {
                                    likeCnt = "0";
                                }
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
                // For feeding Task Title
                if(t_title.equals("") || t_title==null){
                    t_title = "";
                }
                // Titles over 15 characters are cut for the header: "Clean the beach today" (21
                // chars) shows as "Clean the beach...". The toolbar below still gets the full
                // title.
                if (t_title.length() > 15) {
                    txtTaskTitle.setText(Html.fromHtml(t_title.substring(0, 15) + "..."));
                } else {
                    txtTaskTitle.setText(Html.fromHtml(t_title));
                }
                toolbar.setTitle(Html.fromHtml(t_title));

                // For feeding Like Counter
                txtlike.setText(likeCnt);

                // For feeding Task Description
                if(t_desc.equals("") || t_desc == null){
                    t_desc = "";
                }
                // LinkMovementMethod makes links in the HTML description clickable.
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                txtDescription.setText(Html.fromHtml(t_desc));

                // For feeding task Image
                if(t_thumb.equals("") || t_thumb==null){
                    t_thumb = "";
                }
                // The extension is the text after the last dot: "img/task.jpg" gives "jpg". With
                // no dot, lastIndexOf returns -1, so the whole string is used, and an empty
                // t_thumb gives "".
                ImagePa = t_thumb.substring(t_thumb.lastIndexOf('.')+1);
                Log.e("ImagePa","="+ImagePa);
                Picasso.with(getApplicationContext()).load(getResources().getString(R.string.urlLink_todo) + t_thumb).placeholder(R.drawable.news_icon).into(imgDetailImage);
                // Arguments in the order DownloadFile reads them: full image URL, file name built
                // from the raw title plus the extension (for example "Beach day.jpg"), and
                // "pictures" to pick the pictures folder.
                new DownloadFile().execute(getResources().getString(R.string.urlLink_todo) + t_thumb, t_title + "." + ImagePa, "pictures");
            }
        };

        // check for internet connection is available or no
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    /* Method to execute the todo like Web Service for sending like for specific Task */
    private void sendLikeForTask() {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {

            // status stays 0 when the request or the JSON parse fails, so the counter is left
            // unchanged.
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.urlLink)+"ws_todo_like.php");

                    System.out.println("usrId" + usrId);
                    System.out.println("newsId: " + taskId);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("usrId", usrId));
                    nameValuePairs.add(new BasicNameValuePair("todoId", taskId));


                    // No charset is given here, unlike the UTF-8 form in getTask, so the library's
                    // default form encoding is used.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("Task Like: ", "=>" + json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);

                    // Only the exact string "1" counts as success; a missing "status" key throws
                    // JSONException and leaves status at 0.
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
                if (status == 1 && txtlike.getText().length() > 0) {
                    System.out.println("Like Cnt: "+txtlike.getText());
                    // The counter is only raised on screen, by one, when the server returned
                    // status "1" and the task's count was loaded; otherwise it stays empty.
                    txtlike.setText("" + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };
        waitForCompletion.execute();
    }

    /*Method to check internet service is available or not*/
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // All three checks must pass; getActiveNetworkInfo is null when there is no active
        // network, and the && stops before it is dereferenced.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }

    /*  Download file From Server And store in directory*/
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // The arguments are expected in this order: the image's full address, file
            // name, and folder selector.
            String fileUrl = strings[0];
            String fileName = strings[1];
            // Only the exact value "pictures" selects the pictures folder; any other value saves
            // under News.
            String imagepath = strings[2];
            String extStorageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            File folder;
            if (!imagepath.equals("pictures")) {
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "News");
            } else {
                folder = new File(extStorageDirectory, "Connect People" + File.separatorChar + "pictures");
            }
            // mkdirs creates both "Connect People" and its subfolder when missing; its result is
            // not checked.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file name comes straight from the task title, so a title containing path
            // segments resolves to a different place; the check below stops anything outside the
            // folder.
            File file = new File(folder, fileName);
            try {
                // When the resolved file lies outside the target folder, nothing is created,
                // imageLoc keeps its old value, and the task ends.
                if (!isInsideFolder(folder, file)) {
                    return null;
                }
                // An existing file with the same name is reused without downloading, so a second
                // visit to a task with the same title keeps the first image.
                if (!file.exists()) {
                    file.createNewFile();
                    // imageLoc is set before the download, so it already points at the file while
                    // its content is still being written.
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

        private boolean isInsideFolder(File folder, File file) throws IOException {
            // The trailing separator stops a sibling folder from matching: with base "/sd/Connect
            // People/pictures/", a file in "/sd/Connect People/pictures2" fails the prefix test.
            // Canonical paths resolve ".." segments before the comparison.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
    }
}
