/*
 * Shows a single image at full size. onCreate passes the description extra to Picasso, which shows
 * the news_icon placeholder until the download lands in imgDetailImage. The up arrow simply
 * finishes, returning to whichever screen started this one.
 */
package com.raldetor.brandcommunity.peopleconnect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the address passed as "description" at full size.
 */
public class ImageDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_display);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Image");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        Picasso.with(getApplicationContext()).load(getIntent().getStringExtra("description"))
                .placeholder(R.drawable.news_icon).into(imgDetailImage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No exit animation is set here, unlike the list screens' slide.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
