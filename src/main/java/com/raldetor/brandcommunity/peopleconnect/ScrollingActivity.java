/*
 * Runs the app's home screen. It reads the user id from the local DatabaseHandler, loads a header
 * image, and starts two background requests: one fills the news list, the other fills the message
 * details that the call and message buttons and the Messages tile read. A hidden grid of sixteen
 * section tiles is shown or hidden from the menu, and each tile opens another screen for the user
 * id. The grid labels switch between English and Marathi. Network results reach the shared lists
 * only in onPostExecute on the main thread, which lets onCreate start both requests before the
 * adapters exist.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public class ScrollingActivity extends AppCompatActivity {


    /**
     * Tiles shown in the grid, always sixteen entries after onCreate or a language switch.
     * GridviewAdapter keeps this same list instance, and the grid click handler matches its
     * indexes 0 to 15.
     */
    private ArrayList<GridModel> listSections;
    /**
     * Shared by all three background tasks: each shows it in onPreExecute and hides it in
     * onPostExecute. When getMsg and getNews run together, the first to finish hides it while the
     * other may still be loading.
     */
    ProgressBar progressBar;
    protected GridView mGridView1;
    protected GridviewAdapter mAdapter;
    ListView listViewNews;
    /**
     * Written only by getMsg, which sets it to 2 when the server status is not "1". It stays 0
     * otherwise. postData's task declares its own status field, which shadows this one.
     */
    int status;
    /**
     * Server text shown as a toast by getMsg when status is 2.
     */
    String msg;
    AdapterNews mmAdapter;
    /**
     * News entries appended by getNews on the main thread. AdapterNews takes its row count from
     * this list, and the list click uses the row position as an index into it.
     */
    ArrayList<NewsModel> listNews;
    ImageView thumbnail;
    TextView txtwordno;
    DatabaseHandler db;
    /**
     * Rows returned by db.getUser. Only the id of the last row is kept, in U_ID.
     */
    List<ModelUserDonor> user_details;
    FloatingActionButton fabcall, fabmsg;
    /**
     * Stays empty when the database returns no rows. It is passed to most screens as the "U_ID"
     * extra and posted as "createdby" by postData.
     */
    String U_ID = "";
    /**
     * Ward number of the last "Detail" entry getMsg parsed. An empty value leaves the toolbar
     * title as it is.
     */
    String wardno = "";
    /**
     * Message details from getMsg. Only the entry at index 0 is read: its text, phone and is_admin
     * flag.
     */
    private ArrayList<MsgModel> listMsg;
    /**
     * Toast text for postData, either the server's "message" or the fallback set on failure.
     */
    String message;
    Toolbar toolbar;

    /**
     * Builds the screen, takes the user id, fills the English tile list, starts getMsg and
     * getNews, then binds the news list and wires the list, grid and button listeners.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        db = new DatabaseHandler(this);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        fabcall = (FloatingActionButton) findViewById(R.id.fabcall);
        fabmsg = (FloatingActionButton) findViewById(R.id.fabmsg);
        setSupportActionBar(toolbar);
        // Each row overwrites U_ID, so the last row wins. With no rows, U_ID keeps its initial
        // empty value.
        user_details = db.getUser();
        for (ModelUserDonor details : user_details) {

            U_ID = details.getU_ID();
        }
        Log.e("U_ID", "=" + U_ID);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        // If the image cannot be loaded, Picasso shows the splash drawable instead.
        Picasso.with(getApplicationContext()).load("http://media.example/uploads/download/img.jpg").error(R.drawable.splesh).into(thumbnail);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Kept hidden until a background task starts.
        progressBar.setVisibility(View.GONE);
        listSections = new ArrayList<>();
        listMsg = new ArrayList<>();
        // The order of these sixteen additions fixes each tile's position, 0 for biography through
        // 15 for voting details. The click handler and both branches of the language switch depend
        // on this order.
        GridModel gridModel = new GridModel(getResources().getString(R.string.biography), R.drawable.ic_biography);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.photo), R.drawable.gallery_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.news), R.drawable.news_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.video), R.drawable.video_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.interact_with_me), R.drawable.interact_me);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.message), R.drawable.msg_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.feedback), R.drawable.feedback_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.media_coverage), R.drawable.media_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.to_do_task), R.drawable.to_do_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.speech), R.drawable.speech_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.events), R.drawable.msg_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.social_buzz), R.drawable.social_icon);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.help_desk), R.drawable.help_desk);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.important_contacts), R.drawable.ic_contacts);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.my_profile), R.drawable.my_profile);
        listSections.add(gridModel);

        gridModel = new GridModel(getResources().getString(R.string.voting_details), R.drawable.vote);
        listSections.add(gridModel);

        // getMsg only ever sets this view to empty text.
        txtwordno = (TextView) findViewById(R.id.txtwordno);


        mGridView1 = (GridView) findViewById(R.id.gridView1);
        mAdapter = new GridviewAdapter(this, listSections);
        mGridView1.setAdapter(mAdapter);
        // Hidden at start. The menu item in onOptionsItemSelected shows or hides it.
        mGridView1.setVisibility(View.GONE);

        // Created before getNews so that its onPostExecute has a list to append to.
        listNews = new ArrayList();
        // Both requests start before mmAdapter exists. Their onPostExecute callbacks are posted to
        // the main thread, so they cannot run until onCreate returns, and by then mmAdapter and
        // the list view are set.
        getMsg();
        getNews();

        // No data is handed over: the adapter reads listNews from the enclosing activity.
        mmAdapter = new AdapterNews(getApplicationContext());

        listViewNews = (ListView) findViewById(R.id.listView);

        listViewNews.setAdapter(mmAdapter);
        // Rows do not take focus, so a tap on a row reaches the item click listener.
        listViewNews.setItemsCanFocus(false);
        listViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions line up with listNews because AdapterNews shows the entries in list
                // order.
                final NewsModel item = listNews.get(position);

                Intent intent = new Intent(getApplicationContext(), DispNewsActivity.class);
                // The id is passed as a String built by concatenation, and "isNtfc" is "0", as in
                // most grid branches.
                intent.putExtra("NewsId", "" + item.getId());
                intent.putExtra("U_ID", "" + U_ID);
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        // Each branch starts its screen and then hides the grid, so the grid is closed when the
        // user comes back.
        mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Grid positions are matched against the order in which entries are added to
                // listSections, both in onCreate and in the language toggle. Inserting, removing or
                // reordering an entry there shifts every branch below, so this chain must be
                // changed with it.
                if (position == 0) {
                    Intent intent = new Intent(getApplicationContext(), BioGraphyActivity.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 1) {
                    Intent intent = new Intent(getApplicationContext(), Gallery.class);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 2) {
                    Intent intent = new Intent(getApplicationContext(), News.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 3) {
                    Intent intent = new Intent(getApplicationContext(), Video.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 4) {
                    Intent intent = new Intent(getApplicationContext(), IntractWithMeActivity.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 5) {
                    Intent intent = new Intent(getApplicationContext(), Messages.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    // is_admin is taken from the first entry that getMsg stored, once it stored one.
                    if (!listMsg.isEmpty()) {
                        intent.putExtra("is_admin", listMsg.get(0).getIs_admin());
                    }
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 6) {
                    Intent intent = new Intent(getApplicationContext(), HelpFeedbackListActivity.class);

                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

                } else if (position == 7) {
                    Intent intent = new Intent(getApplicationContext(), MediaCoverage.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 8) {
                    Intent intent = new Intent(getApplicationContext(), TODOTASKActivity.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 9) {
                    Intent intent = new Intent(getApplicationContext(), Speeches.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 10) {
                    Intent intent = new Intent(getApplicationContext(), Event.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 11) {
                    Intent intent = new Intent(getApplicationContext(), Social_Buzz.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 12) {
                    Intent intent = new Intent(getApplicationContext(), HelpDesk.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 13) {
                    Intent intent = new Intent(getApplicationContext(), ImportantContacts.class);
                    intent.putExtra("U_ID", U_ID);
                    intent.putExtra("isNtfc", "0");
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 14) {
                    Intent intent = new Intent(getApplicationContext(), MyProfile.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                } else if (position == 15) {
                    Intent intent = new Intent(getApplicationContext(), VotingDetails.class);
                    intent.putExtra("U_ID", U_ID);
                    startActivity(intent);
                    mGridView1.setVisibility(View.GONE);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                }
            }
        });
        fabmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable()) {
                    // The dialog text is the first message entry's text, and confirming it posts
                    // that same text back; before getMsg stored an entry there is nothing to send.
                    if (!listMsg.isEmpty()) {
                        openMessage(listMsg.get(0).getMsg());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
                }
            }
        });
        fabcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable()) {
                    // The dialer is opened with the phone number of the first message entry, once
                    // getMsg stored one. The connectivity check only gates this action; dialing
                    // itself does not need a network.
                    if (!listMsg.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + listMsg.get(0).getPhone()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Looks up the platform's "status_bar_height" dimension by name. getIdentifier returns 0 when
     * no such resource exists, so the method then returns 0. Otherwise it returns the height in
     * pixels for the current density.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    /**
     * Handles the menu actions. "menu" and "share" return true at once. "setting" and "lang" act
     * and then fall through to the superclass call at the end.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.menu) {
            // Toggles the grid: GONE becomes VISIBLE, and any other state (VISIBLE, or INVISIBLE
            // if ever set) becomes GONE.
            if (mGridView1.getVisibility() == View.GONE) {
                mGridView1.setVisibility(View.VISIBLE);
            } else {
                mGridView1.setVisibility(View.GONE);
            }
            return true;
        } else if (id == R.id.share) {
            // Shares a plain-text invitation through the system chooser, so the user picks the
            // receiving app.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "\n\n Download People Connect App from  https://play.google.com/store/apps/details?id=com.raldetor.brandcommunity.peopleconnect&hl=en");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"));
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Share App"));
            return true;

        } else if (id == R.id.setting) {
            // Opens settings with the push-up animation. No user id is passed.
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else if (id == R.id.lang) {
            // Toggle the grid labels between English and Marathi: unless the Marathi title shows,
            // the grid is in English.
            if (!"पीपल कनेक्ट".equals(toolbar.getTitle().toString())) {
                // The list is emptied and refilled in place, so the adapter and click positions
                // keep the same sixteen-tile order, only with Marathi labels.
                listSections.removeAll(listSections);
                listSections.clear();
                // Setting this title is what the next toggle checks. getMsg can replace the title
                // with "Ward No.…". For example, with title "Ward No.12" the next toggle takes
                // this Marathi branch.
                toolbar.setTitle("पीपल कनेक्ट");

                GridModel gridModel = new GridModel(getResources().getString(R.string.marathi_biography), R.drawable.ic_biography);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_photo), R.drawable.gallery_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_news), R.drawable.news_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_video), R.drawable.video_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_interact_with_me), R.drawable.interact_me);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_message), R.drawable.msg_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_feedback), R.drawable.feedback_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_media_coverage), R.drawable.media_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_to_do_task), R.drawable.to_do_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_speech), R.drawable.speech_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_events), R.drawable.msg_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_social_buzz), R.drawable.social_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_help_desk), R.drawable.help_desk);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_important_contacts), R.drawable.ic_contacts);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_my_profile), R.drawable.my_profile);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.marathi_voting_details), R.drawable.vote);
                listSections.add(gridModel);
                // A new adapter over the same refilled list makes the grid redraw every tile.
                mAdapter = new GridviewAdapter(this, listSections);
                mGridView1.setAdapter(mAdapter);
            } else {
                listSections.removeAll(listSections);
                listSections.clear();
                // Setting the English title means the next toggle chooses the Marathi branch
                // again.
                toolbar.setTitle("People Connect");
                GridModel gridModel = new GridModel(getResources().getString(R.string.biography), R.drawable.ic_biography);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.photo), R.drawable.gallery_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.news), R.drawable.news_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.video), R.drawable.video_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.interact_with_me), R.drawable.interact_me);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.message), R.drawable.msg_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.feedback), R.drawable.feedback_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.media_coverage), R.drawable.media_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.to_do_task), R.drawable.to_do_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.speech), R.drawable.speech_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.events), R.drawable.msg_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.social_buzz), R.drawable.social_icon);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.help_desk), R.drawable.help_desk);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.important_contacts), R.drawable.ic_contacts);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.my_profile), R.drawable.my_profile);
                listSections.add(gridModel);

                gridModel = new GridModel(getResources().getString(R.string.voting_details), R.drawable.vote);
                listSections.add(gridModel);
                mAdapter = new GridviewAdapter(this, listSections);
                mGridView1.setAdapter(mAdapter);
            }

        }
        // Reached for every item not returned above, including "setting" and "lang".
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows msg in a confirmation dialog. "Yes" posts the same text through postData. "No" has no
     * listener, so the dialog only closes.
     */
    private void openMessage(final String msg) {
        new AlertDialog.Builder(ScrollingActivity.this, R.style.MyDialogTheme)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Send Message To Admin")
                .setMessage(msg)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            // postData starts its task and returns at once, so the dialog closes
                            // while the request is still running.
                            public void onClick(DialogInterface dialog, int which) {
                                postData(msg);

                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", null).show();
    }

    /**
     * Reports true only when there is an active network that is both connected and available. It
     * returns false when getActiveNetworkInfo gives null, for example in airplane mode.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager CManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (CManager.getActiveNetworkInfo() != null
                && CManager.getActiveNetworkInfo().isConnected()
                && CManager.getActiveNetworkInfo().isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the news list and appends it to listNews. The request goes out only when
     * isInternetAvailable holds; otherwise a toast is shown and listNews stays empty.
     */
    private void getNews() {
        final AsyncTask<Void, Void, Void> connectionChecker = new AsyncTask<Void, Void, Void>() {
            // Filled in the background and handed to listNews on the main thread.
            ArrayList<NewsModel> items = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... parameters) {
                try {
                    HttpClient httpClient;
                    httpClient = new DefaultHttpClient();


                    // Endpoint URL is the base string resource followed by the script name.
                    String url = getResources().getString(R.string.urlLink) + "ws_news_list.php";
                    HttpPost httpPost = new HttpPost(url);


                    HttpResponse response = httpClient.execute(httpPost);
                    // The reply is read as UTF-8, and blank lines are dropped. The remaining lines
                    // are joined with no separator, so "{"status":"1",", an empty line, then
                    // ""List":[]}" become "{"status":"1","List":[]}".
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line;
                    String json = "";
                    while ((line = rd.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("News", "" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(je);
                    // getString throws if "status" is missing. The catch below then ends parsing
                    // and no items are added.
                    if (finalResult.getString("status").equals("1")) {
                        if (finalResult.has("List")) {

                            JSONArray arr = finalResult.getJSONArray("List");
                            if (arr.length() > 0) {
                                // Items are added one at a time. If the third entry lacks
                                // "newsDate", getString throws, and the first two entries are
                                // still shown.
                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject obj = arr.getJSONObject(i);
                                    // Argument order follows the NewsModel constructor: id, title,
                                    // thumb, description, date.
                                    NewsModel item = new NewsModel(obj.getString("NewsId"), obj.getString("NewsTitle"), obj.getString("NewsThumb"), obj.getString("newsDesc"), obj.getString("newsDate"));
                                    items.add(item);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any network or JSON failure only logs here. onPostExecute still runs and
                    // appends whatever was collected.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, where changing listNews and notifying the adapter is
                // allowed. Entries are appended, not replaced.
                progressBar.setVisibility(View.GONE);
                listNews.addAll(items);
                mmAdapter.notifyDataSetChanged();

            }
        };
        // The task object is built either way but runs only when a network is available.
        if (isInternetAvailable()) {
            connectionChecker.execute();
        }
        else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts msg to the server as a private message from U_ID, then toasts the server's reply or a
     * fallback.
     */
    private void postData(final String msg) {
        final AsyncTask<Void, Void, Boolean> connectionChecker = new AsyncTask<Void, Void, Boolean>() {
            // Shadows the activity's status field, so this task leaves getMsg's value unchanged.
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... parameters) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    // Create a new HttpPost
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.urlLink) + "ws_user_msg.php");

                    // Construct data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // Form fields for the request: U_ID as the sender, the message text, a fixed
                    // "Private" type and a fixed title.
                    nameValuePairs.add(new BasicNameValuePair("createdby", U_ID));
                    nameValuePairs.add(new BasicNameValuePair("msgDesc", msg));
                    nameValuePairs.add(new BasicNameValuePair("msgtype", "Private"));
                    nameValuePairs.add(new BasicNameValuePair("msgTitle", "Message From People-Connect"));
                    Log.e("nameValuePairs", "=>" + nameValuePairs.toString());
                    // Add your data
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line;
                    String json = "";
                    while ((line = rd.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.i("json", "=:" + json);

                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    // message is read before status. getString throws when a key is absent, so a
                    // reply without "message" skips the status check, and the toast tells that the
                    // message was not sent, as it does when the post fails.
                    message = finalResult.getString("message");
                    if (finalResult.getString("status").equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a network error or a reply that is not JSON, sets
                    // this fallback text for the toast.
                    message = "Message not sent";
                }
                // The Boolean result is always null. onPostExecute only reads the message field.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                progressBar.setVisibility(View.GONE);

                // Shows the server text on success or failure, or "Message not sent" after an
                // exception.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // Checked again here because time can pass between the button's check and the user
        // confirming the dialog.
        if (isInternetAvailable()) {
            connectionChecker.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches message details: text, phone, is_admin and ward number. It fills listMsg and sets
     * the toolbar title to the ward number. The request goes out only when a network is available.
     */
    private void getMsg() {
        final AsyncTask<Void, Void, Void> connectionChecker = new AsyncTask<Void, Void, Void>() {
            // Filled in the background and handed to listMsg on the main thread.
            ArrayList<MsgModel> items = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... parameters) {
                try {
                    HttpClient httpClient;
                    httpClient = new DefaultHttpClient();


                    String url = getResources().getString(R.string.urlLink) + "ws_get_msg.php";
                    HttpPost httpPost = new HttpPost(url);


                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line;
                    String json = "";
                    while ((line = rd.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    Log.e("MSG", "" + json);
                    JSONTokener je = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(je);
                    if (finalResult.getString("status").equals("1")) {
                        if (finalResult.has("Detail")) {

                            JSONArray arr = finalResult.getJSONArray("Detail");
                            if (arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject obj = arr.getJSONObject(i);
                                    // The constructor takes id, msg, is_admin, phone in that
                                    // order, which differs from the order of the JSON keys. The
                                    // ward number goes to the activity field, not the model.
                                    MsgModel msgModel = new MsgModel(obj.getString("portflio_id"), obj.getString("portflio_msg"), obj.getString("is_admin"), obj.getString("portflio_phone"));
                                    // Overwritten for each entry, so the last entry's ward number
                                    // is the one shown.
                                    wardno = obj.getString("wardno");
                                    items.add(msgModel);
                                }
                            }
                        }
                    } else {
                        // If "message" is missing here, getString throws before status is set, and
                        // onPostExecute then takes the ward branch with an empty ward number.
                        msg = finalResult.getString("message");
                        status = 2;
                    }

                } catch (Exception e) {
                    // Failures are only logged. onPostExecute still appends any entries parsed
                    // before the exception.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                // Appended on the main thread. From here the fab buttons and grid position 5 can
                // read index 0.
                listMsg.addAll(items);
                // A server refusal only shows its message, and the toolbar title is left
                // unchanged.
                if (status == 2) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("wardno=>", "" + wardno);
                    if (!wardno.equals("")) {

                        if (wardno != null) {
                            txtwordno.setText("");

                        }
                        // For wardno "12" the title becomes "Ward No.12". Because this is not the
                        // Marathi title, the next language toggle switches the grid to Marathi.
                        toolbar.setTitle("Ward No." + wardno);
                    } else {
                        txtwordno.setText("");
                    }
                }
            }
        };
        if (isInternetAvailable()) {
            connectionChecker.execute();
        }
        else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts at 0, so the first back press always takes the warning branch.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        Toast toast = null;
        // Exits only when the previous press was within 2000 ms. A press at 10000 ms records
        // 10000; a press at 11500 exits because 10000 is not below 9500; a press at 12500 warns
        // again because 10000 is below 10500.
        if (this.lastBackPressTime < System.currentTimeMillis() - 2000) {
            toast = Toast.makeText(this, "Press back again to close this app", Toast.LENGTH_SHORT);
            toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            if (toast != null) {
                toast.cancel();
            }
            super.onBackPressed();
        }
    }

    /**
     * One "Detail" entry from getMsg. The constructor never sets wardno, so getWardno returns null
     * for entries getMsg builds.
     */
    public class MsgModel {
        private String id;
        private String msg;
        private String phone;
        private String is_admin;
        private String wardno;

        /**
         * Parameter order is id, msg, is_admin, phone. getMsg passes "portflio_id",
         * "portflio_msg", "is_admin", "portflio_phone" in that order.
         */
        public MsgModel(String id, String msg, String is_admin, String phone) {
            this.id = id;
            this.msg = msg;
            this.is_admin = is_admin;
            this.phone = phone;
        }

        public String getIs_admin() {
            return is_admin;
        }

        public void setIs_admin(String is_admin) {
            this.is_admin = is_admin;
        }

        public String getWardno() {
            return wardno;
        }

        public void setWardno(String wardno) {
            this.wardno = wardno;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * One entry of the server's "List". thumb holds a file name that AdapterNews appends to the
     * news base URL, and an empty thumb hides the row's image.
     */
    class NewsModel {
        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        private String title, description, id, date, thumb;

        /**
         * The third argument is the thumbnail and the fourth the description, which differs from
         * the field declaration order.
         */
        public NewsModel(String id, String title, String thumb, String description, String date) {
            this.id = id;
            this.title = title;
            this.thumb = thumb;
            this.description = description;
            this.date = date;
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
     * Draws listNews rows. It is an inner class because it reads the enclosing activity's listNews
     * and resources directly.
     */
    public class AdapterNews extends BaseAdapter {
        Context mContext;
        TextView title, date;
        ImageView thumbnail;

        public AdapterNews(Context c) {
            mContext = c;
        }

        public int getCount() {
            return listNews.size();
        }

        /**
         * Returns the position, not the NewsModel. The list click handler looks up the entry in
         * listNews itself.
         */
        public Object getItem(int pos) {
            return pos;
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, and only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_news, null);
            }
            // These fields are overwritten on every call, so they refer only to the row bound
            // last.
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

            final NewsModel item = listNews.get(pos);

            // Html.fromHtml turns markup and entities from the server into text, so "&amp;" shows
            // as "&".
            title.setText(Html.fromHtml(item.getTitle()));
            date.setText(Html.fromHtml(item.getDate()));

            // Both branches set visibility because a recycled row may have been hidden for an
            // earlier item without a thumbnail.
            if (!item.getThumb().equals("")) {
                thumbnail.setVisibility(View.VISIBLE);
                // The image URL is the urlLink_news resource followed by the thumb file name.
                Picasso.with(mContext).load(getResources().getString(R.string.urlLink_news) + String.valueOf(item.getThumb())).into(thumbnail);

            } else {
                thumbnail.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * One grid tile: a label and the drawable resource id for its icon.
     */
    class GridModel {

        private String name;

        private int images;

        public GridModel(String name, int images) {
            this.name = name;
            this.images = images;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImages()
        {
            return images;
        }

        public void setImages(int images)
        {
            this.images = images;
        }
    }

    /**
     * Holds the list by reference, so in-place changes to listSections show up after the data is
     * refreshed.
     */
    public static class GridviewAdapter extends BaseAdapter
    {
        /**
         * The same list instance the activity fills, so in-place refills show after the adapter is
         * set or notified.
         */
        ArrayList<GridModel> listSections;//section tiles
        AppCompatActivity mActivity;
        public GridviewAdapter(AppCompatActivity activity, ArrayList<GridModel> listSections)
        {
            mActivity = activity;
            this.listSections = listSections;
        }

        @Override
        public int getCount()
        {
            return listSections.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            // Every tile reports id 0. The grid click handler uses only the position.
            return 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Views are looked up on every call, whether the row is new or recycled, and the
            // holder is then attached as the row's tag.
            ViewHolder view = new ViewHolder();
            LayoutInflater inflator = mActivity.getLayoutInflater();

            if (convertView == null)
            {
                // Inflated without a parent, so the row is sized by the grid rather than by the
                // root layout parameters in its layout file.
                convertView = inflator.inflate(R.layout.grid_view_row, null);
            }

            view.txtViewTitle = (TextView) convertView.findViewById(R.id.textView1);
            view.imgViewIcon = (ImageView) convertView.findViewById(R.id.imageView1);

            convertView.setTag(view);
            GridModel gridModel = listSections.get(position);

            view.txtViewTitle.setText(gridModel.getName());
            // getImages holds a drawable resource id, set from R.drawable in the activity.
            view.imgViewIcon.setImageResource(gridModel.getImages());
            return convertView;
        }

        /**
         * Holds the label and icon views of one grid row.
         */
        @SuppressWarnings("WeakerAccess")
        public static class ViewHolder
        {
            public TextView txtViewTitle;
            public ImageView imgViewIcon;
        }

    }


}
