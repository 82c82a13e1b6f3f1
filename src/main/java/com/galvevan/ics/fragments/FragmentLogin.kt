/*
 * Shows a login screen with Facebook and Google sign-in buttons and turns a successful sign-in
 * into a saved user before opening the preference settings screen. The Facebook button triggers a
 * hidden SDK login button, and its result returns through onActivityResult to the view model's
 * callback manager. The Google button starts the Google sign-in intent, and handleSignInResult
 * turns the returned account into arguments for the view model's socialLogin. The shared check
 * field decides which flow onActivityResult serves. Only facebookLoginLiveData is observed here,
 * and each non-null SocialResponse it emits is mapped to a User and saved by saveLoginAndNext.
 */
package com.galvevan.ics.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galvevan.ics.R
import com.galvevan.ics.activities.PrefSettingAcitivity
import com.galvevan.ics.data.Profile
import com.galvevan.ics.data.Repository
import com.galvevan.ics.data.SocialResponse
import com.galvevan.ics.data.User
import com.galvevan.ics.utils.Constants
import com.galvevan.ics.utils.Helpers
import com.galvevan.ics.utils.TinyDB
import com.facebook.FacebookSdk
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class FragmentLogin : Fragment() {
    private lateinit var fblogin: Button
    private lateinit var btngmail: Button
    private lateinit var btnfb: LoginButton
    
    private lateinit var repository: Repository
    private lateinit var  phoneNo:String
    
    private lateinit var mViewModel: LoginViewModel
    private  var code=""
    /**
     * Request code for the Google sign-in intent, compared again in onActivityResult.
     */
    var RC_SIGN_IN:Int  = 0;
    /**
     * Set by each click handler before its flow starts: 1 is Facebook and 2 is Google. It starts
     * at 1, so a result that arrives before any click goes to the Facebook callback manager.
     */
    var check:Int=1;
    var webClientid:String="YOUR_WEB_CLIENT_ID"
    var mGoogleSignInClient:GoogleSignInClient? = null
    /**
     * These five fields are filled only by handleSignInResult, one per Google account value,
     * before socialLogin is called.
     */
    var first_name:String =""
    var last_name:String=""
    var email:String=""
    var gmailId:String=""
    var image_url:String=""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?


    ) : View? {

        val root = inflater.inflate(R.layout.fragment_login, container, false)


        repository=Repository(requireContext())
        /* facebook login button*/
        fblogin=root.findViewById(R.id.fb_login)
        btngmail=root.findViewById(R.id.btn_gmail_login)
        btnfb=root.findViewById(R.id.btn_fb)
        fblogin.setOnClickListener {
            Helpers.makeProgressButton(fblogin,R.string.loading)
            //code to check this fragment is used for google login or facebook login
            //if check==1 then it is for facebook else google login
            check=1
            // to handle facebookcallback
            btnfb.setFragment(this)

            /*this set the permission that we use */
            btnfb.setReadPermissions("email", "public_profile")
            // The visible button only forwards its click, so the SDK button's own login flow does
            // the actual sign-in.
            btnfb.callOnClick()



        }
        
        
        btngmail.setOnClickListener {
            Helpers.makeProgressButton(btngmail,R.string.loading)
            //code to check this fragment is used for google login or facebook login
            //if check==2 then it is for google login else facebook login
            check=2;
            // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientid).requestEmail().build()
// Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
            // A new client is built on every Google click, so the not-null assertion follows the
            // assignment just above.
            val signInIntent = mGoogleSignInClient!!.signInIntent

            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
        return root

    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment, so it keeps its callback manager and live
        // data across view re-creation.
        mViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // Observing with the view lifecycle owner stops delivery once the fragment's view is
        // destroyed.
        mViewModel.facebookLoginLiveData.observe(viewLifecycleOwner, Observer<SocialResponse> {
            if(it!=null){
                // Only the email, the joined name, the user id, both photo positions and the
                // source and member type ids come from the response; the other fields are empty
                // strings or zeros. For example, "Ana" and "Lee" become "Ana Lee".
                val profile= Profile(
                    it.email,
                    0,
                    "",
                    it.photo,
                    "",
                    "${it.firstName} ${it.lastName}",
                    it.userId,
                    "",
                    it.photo,
                    "",
                    0,
                    0,
                    it.sourceID,
                    it.membertypeID
                    )
                val user= User("",false,profile)
                saveLoginAndNext(user)

            }else{
                Toast.makeText(context,"Some Unknown Error",Toast.LENGTH_SHORT).show()
            }



        })
    }
    /**
     * Saves the user and opens the preference screen with the extra "account" set to "acc". It
     * then finishes the host activity, so Back does not return to login. The not-null assertion
     * throws if the fragment is already detached.
     */
    private fun saveLoginAndNext(user: User) {
        repository.saveUser(user)
        TinyDB.getInstance(requireContext()).getString(Constants.boardId)
        TinyDB.getInstance(requireContext()).getString("PREF_MEDIUM")
        val intent = Intent(getActivity(), PrefSettingAcitivity::class.java)
        intent.putExtra("account", "acc") //pass string value account in intent
        startActivity(intent)
        getActivity()!!.finish()
    }

    /**
     * The check field picks the flow here, and the Facebook branch passes the result on whatever
     * its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        //means we are using facebook
        if(check==1){
            // Pass the activity result back to the Facebook SDK
            mViewModel.callbackManager.onActivityResult(requestCode, resultCode, data)
            super.onActivityResult(requestCode, resultCode, data)
        }

        //means we are using google account
        if(check==2){
            if(requestCode==RC_SIGN_IN){
                val task= GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
            else{
                Toast.makeText(FacebookSdk.getApplicationContext(),"Something went wrong!!!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, and the catch below handles it. A
            // null account would throw from the not-null assertion instead, and that is not
            // caught.
            val account= completedTask.getResult(ApiException::class.java)!!
            account.givenName

            // missing account fields fall back to defaults
            if(account.givenName.isNullOrEmpty()){
                first_name="Name"
            }else{ first_name= account.givenName!! }

            if(account.familyName.isNullOrEmpty()){
                last_name=""
            }else{last_name= account.familyName!!}

            if (account.email.isNullOrEmpty()){
                this.email="user@gmail.com"
            }else{  this.email= account.email!!}
            if(account.id.isNullOrEmpty()){
                gmailId=""
            }else{ gmailId= account.id!! }
            if(account.photoUrl.toString()==""){
                image_url="https://profile.example/default-avatar.png"
            }else{
                image_url= account.photoUrl.toString()
            }

            // The collected values go to the view model with the fixed arguments 1 and 1.
            mViewModel.socialLogin(first_name,last_name,this.email,image_url,1,1)

        } catch (e: ApiException) {
            Toast.makeText(requireContext(), "something went wrong", Toast.LENGTH_LONG).show()
        }

    }


}
