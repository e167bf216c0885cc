/*
 * Shows one video's details fetched from the server by id, and lets the user like it, share it or
 * open it in YoutubeActivity. onCreate reads the video id and notification flag from the intent
 * and the user id from the local database. initWidgets then binds the views and getVideo posts the
 * id, fills the shared n_* fields and videoPath on a background thread, and shows them on the UI
 * thread. After the details arrive, DownloadFile saves the thumbnail to external storage and puts
 * its path in imageLoc, which the image share button attaches. Leaving the screen after a
 * notification launch opens the Video list.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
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

public class DispVideoActivity extends AppCompatActivity {

    ProgressBar progressBar;
    ImageButton btnlike,btnshare,btnshareText;
    TextView txtlike,txtNewsTitle,txtDescription;
    ImageView imgDetailImage;
    Toolbar toolbar;
    /**
     * These fields are shared by onCreate, the click listeners and the background tasks; all start
     * as "" and keep that value if the detail request fails or finds no data.
     */
    String VideoId = "",usrId="",ImagePa ="",imageLoc = "",isNtfc = "",n_title = "",n_thumb = "",n_desc = "",videoPath = "";
    DatabaseHandler db;
    List<ModelUserDonor> user_details;
    FloatingActionButton myFAB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_video);
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        //Setting title of toolbar.
        toolbar.setTitle("Video");
        //Setting SupportActionBar.
        setSupportActionBar(toolbar);
        //Getting support ActionBar
        if(getSupportActionBar()!=null){
            //Enable Up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //Enable Up-Indicator.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //Get Video Id
        VideoId = getIntent().getStringExtra("VideoId");
        // The launching intent must carry an "isNtfc" extra, because onCreate, the Up handler and
        // onBackPressed all call equals on it.
        isNtfc = getIntent().getStringExtra("isNtfc");
        db=new DatabaseHandler(this);
        user_details=db.getUser();
        // If there are several user rows, the id of the last one wins; with no rows usrId stays ""
        // and is sent that way with likes.
        for(ModelUserDonor m:user_details){
            usrId = m.getU_ID();
        }
        Log.e("U_ID", "=" + usrId);
        if(getIntent().getStringExtra("isNtfc").equals("1")){
            VideoId = getIntent().getStringExtra("VideoId");
            System.out.println("VideoId: "+VideoId);
        }
        //Intialize Widgets.
        initWidgets();
        //Load video details.
        getVideo();


        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share=new Intent(android.content.Intent.ACTION_SEND);
                System.out.println("ImageLoc: "+imageLoc);
                share.putExtra(Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                // Html.fromHtml strips any markup from the raw title before it goes into the
                // shared text.
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(n_title)+"\n\n"+txtDescription.getText()+"\n\n Download People Connect App from " +
                        " https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en" );
                share.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:///" + imageLoc));
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share Video"));
            }
        });

        btnshareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent share=new Intent(android.content.Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                share.putExtra(Intent.EXTRA_TEXT, txtDescription.getText()+"\n\n Download People Connect App from " +
                        " https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.jaijinendra&hl=en" );
                share.setType("text/*");
                startActivity(Intent.createChooser(share, "Share Video"));
            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeForVideo();
            }
        });
        myFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),YoutubeActivity.class);
                // Passes the videoPath from the detail response under the extra key "vedio";
                // before the details load it is "".
                intent.putExtra("vedio",videoPath);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // While the detail request is running (progress bar showing), Up ends the whole app
            // process instead of only this screen.
            if(progressBar.getVisibility()==View.VISIBLE){
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // After a notification launch the Video list is started, with isNtfc "1", so the user
            // lands on the list.
            if(getIntent().getStringExtra("isNtfc").equals("1")){
                Intent intent = new Intent(getApplicationContext(),Video.class);
                intent.putExtra("isNtfc","1");
                startActivity(intent);
            }
            finish();
            //Set slide in/out animation.
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here; other keys reach the default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            onBackPressed();
        }
        // Returns true for Back because onBackPressed already handled it; other keys fall through
        // to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed()
    {
        if(progressBar.getVisibility()==View.VISIBLE){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // Unlike the Up handler, this starts the Video list without passing the isNtfc extra.
        if(getIntent().getStringExtra("isNtfc").equals("1")){
            Intent intent = new Intent(getApplicationContext(),Video.class);

            startActivity(intent);
        }
            finish();
            //Set slide in/out animation.
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
    }
    //Intialize Widgets.
    private void initWidgets() {
        //initialize progress bar.
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Hidden at first; getVideo's onPreExecute shows it only while the detail request runs.
        progressBar.setVisibility(View.GONE);

        btnlike = (ImageButton)findViewById(R.id.btnlike1);
        txtlike = (TextView)findViewById(R.id.txtlike);
        btnshare = (ImageButton)findViewById(R.id.btnshare);
        btnshareText = (ImageButton)findViewById(R.id.btnshare_text);
        txtNewsTitle = (TextView)findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView)findViewById(R.id.imgDetailImage);
        myFAB = (FloatingActionButton) findViewById(R.id.myFAB);

        WebView webView1 = (WebView)findViewById(R.id.webView);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.clearCache(true);
        // The advert page is fetched fresh on every visit, since the cache is cleared just before,
        // with JavaScript enabled.
        webView1.loadUrl(getResources().getString(R.string.urlLink)+"ws_advertise.php");
    }
    //Get video detail
    private void getVideo(){
        AsyncTask<Void,Void,Void> waitForCompletion=new AsyncTask<Void,Void,Void>(){
            // Carries the like count from doInBackground to onPostExecute; it stays "" if parsing
            // never reaches a row.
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
                    String url = getResources().getString(R.string.urlLink)+"ws_video_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs =new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("VideoId",VideoId));
                    // Form-encodes the id as UTF-8, e.g. VideoId=42.
                    final UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                    httppost.setEntity(en);
                    // Sends the request and reads the response body.
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new
                            InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = "";
                    while((line = reader.readLine()) != null){
                        // Blank lines are dropped and the other lines are joined with no
                        // separator, so the JSON must not need its line breaks.
                        if(!line.trim().equals(""))
                            json += line;
                    }
                    Log.e("Detail", "=>" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject obj = new JSONObject(je);
                    JSONArray jsonarray;
                    // A response with no "Detail" key ends the task early; onPostExecute still
                    // runs and shows the field values from before.
                    if(obj.has("Detail")) {
                        jsonarray = obj.getJSONArray("Detail");
                    }else return null;
                    if (jsonarray.length()>0) {
                        // Each row overwrites the same fields, so with several rows the last one
                        // is shown.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject object = jsonarray.getJSONObject(i);
                            object.getString("VideoId");
                            n_title = object.getString("Video_title");
                            n_thumb = object.getString("videoThumb");
                            videoPath = object.getString("videoPath");
                            n_desc = object.getString("description");
                            object.getString("Videodate");
                            Log.i("n_thumb","= "+n_thumb);
                            likeCnt=  object.getString("like_cnt");
                            // An empty count shows as "0", which also lets sendLikeForVideo parse
                            // and increment it later.
                            likeCnt = likeCnt.equals("") ? "0" : likeCnt;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a network error or a missing JSON key, is only
                    // logged; the screen then shows whatever fields were filled before the error.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                progressBar.setVisibility(View.GONE);
                //Setting Video Title
                n_title=n_title.equals("") || n_title==null ? "" : n_title;
                // Only the header text is shortened: a 20-character title shows its first 15
                // characters plus "...", while the toolbar below gets the full title.
                if(n_title.length()>15)
                    txtNewsTitle.setText(Html.fromHtml(n_title.substring(0, 15)+"..."));
                else
                    txtNewsTitle.setText(Html.fromHtml(n_title));
                //Setting Title in toolbar.
                toolbar.setTitle(Html.fromHtml(n_title));
                txtlike.setText(likeCnt);
                //Setting Video description
                n_desc=n_desc.equals("") || n_desc==null ? "" : n_desc;
                txtDescription.setMovementMethod(LinkMovementMethod.getInstance());
                txtDescription.setText(Html.fromHtml(n_desc));
                n_thumb = n_thumb.equals("") || n_thumb==null ? "" : n_thumb;
                // Takes the text after the last dot as the extension, e.g. "v/clip.jpg" gives
                // "jpg"; with no dot, lastIndexOf is -1 and the whole string is kept.
                ImagePa=n_thumb.substring(n_thumb.lastIndexOf('.') + 1);
                Log.e("ImagePa","="+ImagePa);
                Picasso.with(getApplicationContext())
                        .load(getResources().getString(R.string.urlLink_videos)+n_thumb)
                        .placeholder(R.drawable.news_icon )
                        .into(imgDetailImage);
                // Saves the thumbnail as title plus extension, e.g. "Launch.jpg", in the pictures
                // folder; the third argument selects that folder.
                new DownloadFile().execute(getResources().getString(R.string.urlLink_videos) + n_thumb, n_title+"."+ImagePa, "pictures");
            }
        };
        // With no connection nothing is requested, so the fields stay "" and the like count stays
        // empty.
        if(isInternetAvailable())
            waitForCompletion.execute();

        else
            Toast.makeText(getApplicationContext(),"Internet service is not available",Toast.LENGTH_LONG).show();
    }
    //Like a Video
    private void sendLikeForVideo() {
        AsyncTask<Void,Void,Void> waitForCompletion=new AsyncTask<Void,Void,Void>(){
            // Stays 0 unless the server answers with status "1", so any IO or JSON error leaves
            // the count unchanged.
            int status = 0;
            @Override
            protected Void doInBackground(Void... params) {
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.urlLink)+"ws_video_like.php");
                    System.out.println("usrId"+usrId);
                    System.out.println("VideoId: " +
                            ""+VideoId);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("usrId", usrId));
                    nameValuePairs.add(new BasicNameValuePair("VideoId", VideoId));
                    // This entity is built without a charset argument, unlike the UTF-8 one in
                    // getVideo.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs"+nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader bfr = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line = "";
                    String result = "";
                    while ((line = bfr.readLine()) != null)
                    {
                        if(!line.trim().equals(""))
                            result+=line;
                    }
                    System.out.println("RES: "+result);
                    JSONTokener tokener = new JSONTokener(result);
                    JSONObject jsonObject = new JSONObject(tokener);

                    String newsLikeres = jsonObject.getString("status");
                    // Only the exact string "1" counts as a successful like; any other value keeps
                    // status 0.
                    if(newsLikeres.equals("1")){
                        status = 1;
                    }else{
                        status = 0;
                    }
                }
                catch(IOException io)
                {
                    io.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if(status==1 && txtlike.getText().length() > 0){
                    System.out.println("Like Cnt: "+txtlike.getText());
                    // Adds one on screen without re-reading the server; without a loaded video
                    // the count stays empty.
                    txtlike.setText(""+(Integer.parseInt(txtlike.getText().toString())+1));
                }
            }
        };
        // No connectivity check is made here; on failure the exception is only printed and nothing
        // changes on screen.
        waitForCompletion.execute();
    }
    //Check Internet Service.
    public boolean isInternetAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must pass; a null active network, e.g. in airplane mode, gives false
        // before the other calls run.
        return cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Plain holder for five strings (id, title, thumb, description, date) with a getter and setter
     * for each.
     */
    class VideoModel {
        private String id;
        private String title;
        private String thumb;

        private String description;
        private String date;

        public VideoModel(String id, String title, String thumb, String description, String date) {
            this.id = id;
            this.title = title;
            this.thumb = thumb;

            this.description = description;
            this.date = date;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Takes three strings in order: the file URL, the file name, and a folder selector that is
     * either "pictures" or anything else for the Video folder.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String imagepath = strings[2];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder;
            // Any selector other than exactly "pictures" saves under "Connect People/Video" in
            // external storage.
            if(!imagepath.equals("pictures"))
                folder= new File(extStorageDirectory, "Connect People" + File.separatorChar + "Video");
            else
                folder= new File(extStorageDirectory, "Connect People" + File.separatorChar + "pictures");

            if(!folder.exists()){
                // mkdirs creates any missing parent folders too; its result is not checked, so a
                // failure shows up later as an IOException.
                folder.mkdirs();
            }

            File file = new File(folder, fileName);
            try{
                // Skips the download if the name resolves outside the folder, e.g. a title
                // containing "../".
                if(!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)){
                    return null;
                }
                // An existing file of the same name is reused without downloading again, so two
                // videos with the same title and extension share one saved thumbnail.
                if(!file.exists()){
                    file.createNewFile();
                    imageLoc =file.getPath();
                    // The empty file is created before the download; a failed download removes it
                    // again, so the next visit retries.
                    FileDownloader.downloadFile(fileUrl, file);
                }
                else
                {
                    imageLoc = file.getPath();
                }

            }catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
