/*
 * Shows and edits the signed-in user's profile. On creation it fills the name, mobile and city
 * fields from the stored user and the cached city list, and loads the profile picture by URL.
 * Picking a new picture copies it to a PNG in the cache directory and uploads it at once through
 * callWebservice. Pressing update sends name, phone and city through callWebservice2. Both
 * requests show a non-cancelable dialog held in the shared progressBar field, and both write their
 * results into shared StaticData fields and TinyDB storage.
 */
package com.galvevan.ics.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevan.ics.R;
import com.galvevan.ics.data.Repository;
import com.galvevan.ics.data.User;
import com.galvevan.ics.dataStructures.City;
import com.galvevan.ics.dataStructures.StaticData;
import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code that links the picker launched from the image click listener to the matching
     * branch in onActivityResult.
     */
    int RESULT_LOAD_IMG = 101;
    Button update;
    Spinner profileCity;
    ImageView profileImage;
    EditText profileEtName, profileEtMobile;
    /**
     * tempCityId is filled by callWebservice2 from the spinner's current name; citySelected is the
     * spinner index of the stored city and defaults to 0.
     */
    int tempCityId, citySelected;
    Boolean newFileImg;
    Bitmap selectedImage;
    byte[] bitmapData;
    File imageFile;
    File mImage = null;
    LinearLayout editBtn;
    private Repository repository;
    /**
     * Each call of callWebservice or callWebservice2 assigns a new dialog here, and the callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profileactivity);

        // The repository must exist before getStoredUser is first used a few lines below.
        repository = new Repository(getApplicationContext());

        profileCity = findViewById(R.id.profileCitySpinner);
        profileEtName = findViewById(R.id.profileEtName);
        profileImage = findViewById(R.id.profileImage);
        update = findViewById(R.id.profileUpdate);
        profileEtMobile = findViewById(R.id.profileEtMobile);
        editBtn = findViewById(R.id.profileEditBtnLayout);

        String url = getStoredUser().getProfile().getFBUrl();
        // Spaces are escaped before Glide loads the URL, so "my photo.png" becomes
        // "my%20photo.png".
        String url0 = url.replaceAll(" ", "%20");
        Glide.with(getApplicationContext())
                .load(url0)
                .into(profileImage);

        newFileImg = false;
        // Reset on each visit; only a successful upload in callWebservice sets it true again.
        StaticData.profileImgChanged = false;
        profileEtName.setText(getStoredUser().getProfile().getFullName());
        String phoneCode = getStoredUser().getProfile().getPhoneCode();
        String number = getStoredUser().getProfile().getNumber();
        // Code and number are joined with no separator, so "44" and "1234" become "441234", and
        // this combined text is what callWebservice2 later sends as phone.
        String mobileNumber = phoneCode + number;
        profileEtMobile.setText(mobileNumber);
        citySelected = 0;
        List<String> entries = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // Stored in shared StaticData.CityList because callWebservice2 searches this same list by
        // name to turn the spinner choice back into an id.
        StaticData.CityList = TinyDB.getInstance(this).getListObject(Constants.cityList, City.class);
        entries.clear();
        for (int i = 0; i < StaticData.CityList.size(); i++) {
            Log.d("checkImage", "checkcity" + String.valueOf(StaticData.CityList.size()));
            entries.add(StaticData.CityList.get(i).getName());
            // Compares each city id with the stored cityID. If stored id 7 belongs to the third
            // city, citySelected becomes 2. If nothing matches, it stays 0 and the first city is
            // shown. With duplicate ids the last match wins.
            int id = TinyDB.getInstance(this).getInt(Constants.cityID);
            if (id == StaticData.CityList.get(i).getId()){
                citySelected = i;
            }

        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, entries);
        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<>(this, R.layout.spinner_item, StaticData.codeList);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileCity.setAdapter(spinnerArrayAdapter);
        profileCity.setSelection(citySelected);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_GET_CONTENT with an image type lets any app that provides images return a
                // content URI in onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The only check is the length of the combined code-and-number text: "12345"
                // passes and "1234" shows the toast.
                if (profileEtMobile.getText().toString().length() >= 5) {

                    callWebservice2();

                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Correct Mobile Number!", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, is ignored and nothing is uploaded.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null) {
            try {
                // The fixed name means each pick overwrites the previous cached copy.
                imageFile = new File(getCacheDir(), "profile.png");
                // Try-with-resources closes both streams before the upload starts, so the file is
                // fully written when callWebservice attaches it.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fos = new FileOutputStream(imageFile)) {
                    selectedImage = BitmapFactory.decodeStream(in);
                    // The picture is re-encoded as PNG whatever its source format; PNG is
                    // lossless, so the quality value of 100 has no effect.
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                profileImage.setImageBitmap(selectedImage);
                newFileImg = true;
                // The upload starts right after picking, independent of the update button.
                callWebservice();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Image not Saved!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private User getStoredUser() {
        return repository.getUser();
    }

    public void callWebservice() {

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Please wait...");
        progressBar.setCancelable(false);
        progressBar.show();
        RequestParams params = new RequestParams();

        params.put("MemberID", TinyDB.getInstance(this).getString(Constants.idUser));
        params.put("ImageName", selectedImage);


        try {
            // Attaches the cached file as a multipart upload; if it cannot be opened, an empty
            // string is sent instead.
            params.put("ImageName", imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            params.put("ImageName", "");
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 1500000 ms is 1500 seconds, or 25 minutes, to allow for
        // slow image uploads.
        client.setResponseTimeout(1500000);
        client.post(getApplicationContext(), "http://m.edu-portal.example/API/Login/LoginUser.asmx/UploadUserImage", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                // The server answers with a JSON-quoted string, so failure arrives as "Error"
                // including its quotes.
                if (res.equals("\"Error\"")) {
                    Toast.makeText(getApplicationContext(), "Image not Saved!", Toast.LENGTH_SHORT).show();
                } else {
                    // Strips the surrounding quotes, so "\"abc.png\"" becomes "abc.png". This
                    // expects a response of at least two characters.
                    StaticData.userProfile.Profile.ImageName = res.substring(1, res.length() - 1);
                    // The new state is recorded in shared StaticData rather than returned.
                    StaticData.profileImgChanged = true;
                    StaticData.isUpdated = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                // 404 and unknown codes show a toast, while 500 is only logged, so the user sees
                // no message for a server error on upload.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Log.d("profile activity", "Something went wrong at server end ");
                } else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    public void callWebservice2() {

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Please wait...");
        progressBar.setCancelable(false);
        progressBar.show();
        RequestParams params = new RequestParams();

        // Maps the selected name back to an id. If two cities share a name, the first wins. If
        // none matches, tempCityId keeps its previous value, which starts at 0.
        for (City c : StaticData.CityList) {
            if (profileCity.getSelectedItem().toString().equals(c.getName())) {
                tempCityId = c.getId();
                break;
            }
        }
        String mobileNum = profileEtMobile.getText().toString();
        params.put("firstName", profileEtName.getText().toString());
        // The whole name goes into firstName, and lastName is always sent empty.
        params.put("lastName", "");
        params.put("phone", mobileNum);
        params.put("cityId", tempCityId);
        // The member id here comes from StaticData.userProfile, while the image upload takes it
        // from TinyDB's idUser.
        params.put("MemberID", StaticData.userProfile.Profile.MemberID);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://m.edu-portal.example/API/Login/LoginUser.asmx/UpdateUserInfo", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                // called when response HTTP status is "200 OK"
                if (progressBar != null) {
                    progressBar.dismiss();
                }
                Gson gson = new Gson();
                // The response body is parsed as a User and stored under Constants.profile,
                // replacing the stored profile.
                User user = gson.fromJson(res, User.class);
                TinyDB.getInstance(ProfileActivity.this).putObject(Constants.profile, user);

                // The city id is read back through getStoredUser, not from the parsed user. It is
                // copied into StaticData.userCity as text and into TinyDB's cityID, which the loop
                // in onCreate uses to preselect the city next time.
                StaticData.userCity = getStoredUser().getProfile().getCityId()+"";
                TinyDB.getInstance(ProfileActivity.this).putInt(Constants.cityID,getStoredUser().getProfile().getCityId());

                Toast.makeText(getApplicationContext(), "Profile Updated!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Hide Progress Dialog
                if (progressBar != null) {
                    progressBar.dismiss();
                }

                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    // Unlike the upload, a 500 here shows the server's response body to the user.
                    Toast.makeText(getApplicationContext(), "Something went wrong at server end    " + res, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unexpected Error occcured! [Most common Error: Device might not be connected to Internet or remote server is not up and running]", Toast.LENGTH_LONG).show();
                }
            }
        });


    }
}
