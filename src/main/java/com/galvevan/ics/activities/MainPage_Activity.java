/*
 * Builds the app's main screen after login. It sets up banner ads, a Google sign-in client and an
 * analytics event, plus a navigation drawer whose header shows the stored user's picture, name and
 * email. Seven tabs are kept in step with a ViewPager in both directions. Drawer items share,
 * rate, or open the profile or settings screens, or sign out. Sign-out deletes the stored user,
 * ends the Facebook and Google sessions and then opens the login screen. onRestart reloads the
 * drawer picture when another screen sets StaticData.profileImgChanged, and exiting with back
 * takes two presses within four seconds.
 */
package com.galvevan.ics.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;
import androidx.viewpager.widget.ViewPager;

import com.galvevan.ics.AnalyticsApp;
import com.galvevan.ics.R;
import com.galvevan.ics.customPagers.CustomPagerMainPage;
import com.galvevan.ics.data.Repository;
import com.galvevan.ics.data.User;
import com.galvevan.ics.dataStructures.ResultsDS;
import com.galvevan.ics.dataStructures.StaticData;
import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

public class MainPage_Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Repository repository;
    public static Activity fa;
    Menu menu;
    SharedPreferences preferences;
    private InterstitialAd mInterstitialAd;
    /**
     * Back presses counted in the current four-second window: 0 means the next press only warns,
     * anything else means the next press exits.
     */
    int back=0;
    GoogleApiClient mGoogleApiClient;
    Toolbar toolbar;
    CustomPagerMainPage customPagerMainPage;
    ViewPager myViewPage;
    DrawerLayout drawer;
    NavigationView navView;
    AdView mAdView;
    AsyncTask<Void, Void, Void> mRegisterTask;
    ActionBar actionBar;
    CircleImageView navDrawerPic;
    TextView tvname,tvemail;
    LinearLayout progressbar;
    public static LinearLayout addLL;

    TabLayout tabLayout;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any other class of the app is loaded through
        // this context; apps split into several dex files need this on older Android releases.
        MultiDex.install(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        // The boards list is static and outlives this activity, so filling it only when empty
        // keeps a recreated activity from appending the same 25 entries again.
        if(StaticData.resultsBoardsList.isEmpty()){
            setBoardsResults();
        }

        repository = new Repository(getApplicationContext());
        // Initializes the ads SDK and immediately loads one banner into the ad_view in the layout.
        MobileAds.initialize(getApplicationContext());
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.ad_view)).loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.appUnitid_intersatial));

        // The client carries only the Google sign-in API. It is connected here so
        // logoutGmailAccount can find it connected, and onDestroy disconnects it.
        mGoogleApiClient=new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        mGoogleApiClient.connect();


        TinyDB tinyDB = TinyDB.getInstance(this);

        // Stored as true every time this screen is created.
        tinyDB.putBoolean(Constants.loging,true);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // This static handle is replaced with the newest instance on each onCreate and cleared in onDestroy.
        fa = MainPage_Activity.this;

        // The cast needs the manifest's application class to be AnalyticsApp; any other class
        // throws ClassCastException here.
        AnalyticsApp application = (AnalyticsApp) getApplication();

        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainPage");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("MainPage").setAction("Viewed").build());

        myViewPage=findViewById(R.id.viewPager);

        tabLayout = findViewById(R.id.tabLayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // navView is assigned only inside setNavigationDrawer, so the header lookups below need
        // the toolbar to have become the action bar.
        if(actionBar!=null){
            actionBar.setTitle("ICS");

            actionBar.setHomeButtonEnabled(true);
            setNavigationDrawer();
        }
        View headerView = navView.getHeaderView(0);
        navDrawerPic = headerView.findViewById(R.id.profilePicNavDrawer);
        tvname=headerView.findViewById(R.id.user_name);
        tvemail = headerView.findViewById(R.id.user_email);
        progressbar=headerView.findViewById(R.id.progressbar);

        // Each call re-reads the user from the repository. A stored user with a profile is
        // required, and the picture URL must be non-null for replaceAll below.
        String urlImages = getStoredUser().getProfile().getFBUrl();
        String fullnameUser =getStoredUser().getProfile().getFullName();
        String emailUser = getStoredUser().getProfile().getEmail();
        Log.d("checkImage","checkimage"+urlImages);
        // Spaces are escaped so the loader gets a valid URL, e.g. "my pic.jpg" becomes
        // "my%20pic.jpg".
        String  newUrlImages=urlImages.replaceAll(" ", "%20");
            // Both callbacks return false, so Glide still applies its own result or failure
            // handling to the image view.
            Glide.with(getApplicationContext()).load(newUrlImages).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressbar.setVisibility(View.INVISIBLE);
                    navDrawerPic.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(navDrawerPic);
            tvname.setText(fullnameUser);
            tvemail.setText(emailUser);
            // The spinner is hidden and the picture view shown straight away, without waiting for
            // the load; onResourceReady only repeats this.
            progressbar.setVisibility(View.INVISIBLE);
            navDrawerPic.setVisibility(View.VISIBLE);

        // A tab's position is used directly as the page index, so this order must match the page
        // order of CustomPagerMainPage.
        tabLayout.addTab(tabLayout.newTab().setText("DASHBOARD"));
        tabLayout.addTab(tabLayout.newTab().setText("LECTURES"));
        tabLayout.addTab(tabLayout.newTab().setText("MCQS"));
        tabLayout.addTab(tabLayout.newTab().setText("PAST PAPERS"));
        tabLayout.addTab(tabLayout.newTab().setText("COLLEGES"));
        tabLayout.addTab(tabLayout.newTab().setText("ADMISSIONS"));
        tabLayout.addTab(tabLayout.newTab().setText("NEWS"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFDFFF40"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        customPagerMainPage=new CustomPagerMainPage(getSupportFragmentManager());
        myViewPage.setAdapter(customPagerMainPage);

        // Swiping pages moves the tab indicator, and the tab listener below moves the pager on a
        // tab tap, giving two-way sync.
        myViewPage.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                myViewPage.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    private User getStoredUser() {
        return repository.getUser();
    }

    /**
     * Maps a caller's code to a page index: 1 goes to 1 (LECTURES), 2 and 4 both go to 6 (NEWS),
     * and 3 goes to 5 (ADMISSIONS). Any other value leaves the page unchanged.
     */
    public void goToTab(int tabNo){
        if(tabNo==1){
            myViewPage.setCurrentItem(1);
        }else if(tabNo==2){
            myViewPage.setCurrentItem(6);
        }else if(tabNo==3){
            myViewPage.setCurrentItem(5);
        }else if(tabNo==4){
            myViewPage.setCurrentItem(6);
        }

    }
    private void setNavigationDrawer(){
        drawer = findViewById(R.id.drawer_layout);
        navView=findViewById(R.id.nav_view);
        // The toggle ties the toolbar's home icon to the drawer, and syncState sets the icon to
        // match whether the drawer is open now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navView.setNavigationItemSelectedListener(this);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch, and an unknown id too, falls through to closing the drawer. Returning true
        // marks the tapped item as selected.
        switch (item.getItemId()){
            case R.id.share:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "ICS");
                share.putExtra(Intent.EXTRA_TEXT, "Visit this app on play store  https://play.google.com/store/apps/details?id=com.galvevan.ics&hl=en");
                startActivity(Intent.createChooser(share, "Share using"));
                break;
            case R.id.profile:
                Intent profileintent=new Intent(this,ProfileActivity.class);
                startActivity(profileintent);
                break;
            case R.id.settings:
                // The shared flag is set before settings opens on this path only; the options-menu
                // route at onOptionsItemSelected leaves it untouched.
                StaticData.comeFromSetting = true;
                Intent settingintent=new Intent(this, PrefSettingAcitivity.class);
                startActivity(settingintent);
                break;
            case R.id.rating:
                Intent viewintent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galvevan.ics&hl=en"));
                startActivity(viewintent);
                break;
            case R.id.signout:
                signOut();
                break;
            case R.id.exit:
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, not only this screen.
                finishAffinity();
                finish();
                break;

        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logoutFacebook(){
        // Without a current Facebook token there is no session to end, so nothing is sent.
        if(AccessToken.getCurrentAccessToken() == null)
            return; // already logged out

        // A DELETE on the user's permissions edge revokes the app's grants. The local LoginManager
        // logout runs only once that response arrives, and because the request runs
        // asynchronously, signOut carries on before it finishes.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback(){
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LoginManager.getInstance().logOut();
            }
        }).executeAsync();
    }

    private void logoutGmailAccount(){
        // The client is connected in onCreate; this branch is skipped only while it is not connected.
        // Reconnecting after disconnect leaves the client usable again.
        if (mGoogleApiClient.isConnected()) {
            // The pending sign-out result is not awaited before the disconnect.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }
    private void signOut(){

        // The locally stored user is removed first, so the app no longer holds the profile even if
        // a remote logout has not finished.
        repository.deleteUserFromPref();
        logoutFacebook();
        logoutGmailAccount();

        try {
            // Blocks the calling thread, here the UI thread, for two seconds so the asynchronous
            // logouts get time to run before the login screen opens. An interrupt restores the
            // thread's flag and proceeds at once.
            TimeUnit.SECONDS.sleep(2L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent intent=new Intent(MainPage_Activity.this, ActivityLogin.class);
        startActivity(intent);
        // Finishing keeps back on the login screen from returning to this signed-out page.
        finish();
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        // The handle is cleared only if it still points here, so a newer instance created before
        // this one's destroy keeps its handle.
        if (fa == this) fa = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is a Boolean with three states. Only true triggers a reload. Null or false just
        // make sure the spinner is hidden and the picture shown.
        if(StaticData.profileImgChanged!=null) {
            if (StaticData.profileImgChanged) {
                progressbar.setVisibility(View.VISIBLE);
                // An image name of "-1" means there is no picture to load. The name must be
                // non-null, because equals is called on it.
                if (!StaticData.userProfile.Profile.getImageName().equals("-1")) {

                    String absoluteUrl = StaticData.userProfile.Profile.getImageName();
                    String newUrlImages = absoluteUrl.replaceAll(" ", "%20");

                    Glide.with(getApplicationContext()).load(newUrlImages).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressbar.setVisibility(View.INVISIBLE);
                            navDrawerPic.setVisibility(View.VISIBLE);
                            // On failure the app logo replaces the missing profile picture.
                            navDrawerPic.setImageResource(R.drawable.fsc_logo_small);
                            // true: Glide's own failure handling would clear the logo again.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressbar.setVisibility(View.INVISIBLE);
                            navDrawerPic.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(navDrawerPic);
                } else {
                    Log.e("Image", "-1");
                    progressbar.setVisibility(View.INVISIBLE);
                    navDrawerPic.setVisibility(View.VISIBLE);
                }
                // Reset after handling so the next restart skips the reload until another screen
                // sets the flag again.
                StaticData.profileImgChanged = false;

            } else {
                Log.e("Image", "StaticData.profileImgChanged");
                progressbar.setVisibility(View.INVISIBLE);
                navDrawerPic.setVisibility(View.VISIBLE);
            }
        }else {
            Log.e("Image", "StaticData.profileImgChanged null");
            progressbar.setVisibility(View.INVISIBLE);
            navDrawerPic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press warns and starts a timer thread, and a second press before the timer
        // resets the count exits. Example: pressing at 0 s and 2 s exits, but pressing at 0 s and
        // 5 s only warns again.
        if(back==0) {
            Toast.makeText(this, "Press Back Again to Exit.", Toast.LENGTH_LONG).show();
            back++;
            // reset the double-press flag after four seconds
            Thread t = new Thread() {

                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            // Waiting on the thread's own monitor with a timeout serves as a
                            // four-second sleep.
                            wait(4000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Written from the timer thread, not the UI thread, re-arming the warning for
                    // the next press.
                    back = 0;
                }
            };
            t.start();
        }else{
            finish();
            // System.exit ends the whole process after the finish call, not just this activity.
            System.exit(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so the menu can be reached after inflation.
        this.menu = menu;
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The fav item opens settings and finishes this screen, so coming back from settings needs
        // a fresh main page. The item still goes on to the superclass handler.
        if (id == R.id.fav) {
            Intent prefIntent=new Intent(this,PrefSettingAcitivity.class);
            startActivity(prefIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends 25 entries, each holding an int code, a board's display name and its results page
     * link. Nothing is cleared first, so a second call duplicates every entry; onCreate prevents
     * that with its isEmpty check.
     */
    public void setBoardsResults(){

        StaticData.resultsBoardsList.add(new ResultsDS(30,"Abbottabad","https://www.ilmkidunya.com/"));
        StaticData.resultsBoardsList.add(new ResultsDS(35,"AJK","http://www.ilmkidunya.com/results/bise-ajk-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(31,"Banu","https://www.ilmkidunya.com/results/bise-bannu-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(16,"Bahawalpur","https://www.ilmkidunya.com/results/bise-bahawalpur-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(33,"Dera Ismail Kahn","https://www.ilmkidunya.com/results/bise-di-khan-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(14,"DG Khan","https://www.ilmkidunya.com/"));
        StaticData.resultsBoardsList.add(new ResultsDS(10,"Fedreal","https://www.ilmkidunya.com/"));
        StaticData.resultsBoardsList.add(new ResultsDS(8,"Faisalabad","http://www.ilmkidunya.com/results/bise-faisalabad-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(6,"Gujranwala","http://www.ilmkidunya.com/results/bise-gujranwala-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(23,"Hyderabad","https://www.ilmkidunya.com/results/bise-hyderabad-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(12,"Karachi","https://www.ilmkidunya.com/results/biek-karachi-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(28,"Kohat","https://www.ilmkidunya.com/results/bise-kohat-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(1,"Lahore","https://www.ilmkidunya.com/results/bise-lahore-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(20,"Larkana","https://www.ilmkidunya.com/results/bise-larkana-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(13,"Multan","https://www.ilmkidunya.com/results/bise-multan-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(29,"Malakand","http://www.ilmkidunya.com/results/bise-malakand-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(52,"Mirpurkhas","https://www.ilmkidunya.com/results/bise-mirpurkhas-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(32,"Mardan","https://www.ilmkidunya.com/results/bise-mardan-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(26,"Peshawar","https://www.ilmkidunya.com/results/bise-peshawar-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(18,"Quetta","https://www.ilmkidunya.com/results/bise-quetta-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(7,"Rawalpindi","https://www.ilmkidunya.com/results/bise-rawalpindi-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(9,"Sargodha","https://www.ilmkidunya.com/results/bise-sargodha-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(45,"Sahiwal","https://www.ilmkidunya.com/results/bise-sahiwal-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(27,"Swat","https://www.ilmkidunya.com/results/bise-swat-fa-fsc-part-1-2-result.aspx"));
        StaticData.resultsBoardsList.add(new ResultsDS(21,"Sukkar","https://www.ilmkidunya.com/results/bise-sukkur-fa-fsc-part-1-2-result.aspx"));

    }

}
