/*
 * Turns a Facebook login into a member of the app's server. The callback registered in init
 * fetches the user's name, email and picture through a Graph "me" request. socialLogin then posts
 * them as a form, and the parsed SocialResponse lands in facebookLoginLiveData. A cancel, an
 * error, an empty Graph answer or a failed request posts null instead. The hosting screen must
 * pass activity results to callbackManager, or the callback never fires.
 */
package com.galvevan.ics.fragments

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galvevan.ics.data.SocialResponse
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header

class LoginViewModel : ViewModel() {

    val callbackManager: CallbackManager = CallbackManager.Factory.create()
    // The member the server signed in, or null when the sign-in failed.
    val facebookLoginLiveData = MutableLiveData<SocialResponse>()

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val request = GraphRequest.newMeRequest(result.accessToken) { me, _ ->
                    if (me == null) {
                        facebookLoginLiveData.postValue(null)
                    } else {
                        // optJSONObject gives null for a missing key, so a profile without a
                        // picture sends an empty image URL. optString likewise gives "" for a
                        // missing name or email.
                        val photo = me.optJSONObject("picture")?.optJSONObject("data")?.optString("url") ?: ""
                        socialLogin(me.optString("first_name"), me.optString("last_name"), me.optString("email"), photo, 2, 1)
                    }
                }
                // Without the fields parameter the "me" request returns only default fields, and
                // the names, email and picture would arrive empty.
                request.parameters = Bundle().apply { putString("fields", "first_name,last_name,email,picture") }
                request.executeAsync()
            }

            override fun onCancel() {
                facebookLoginLiveData.postValue(null)
            }

            override fun onError(error: FacebookException) {
                facebookLoginLiveData.postValue(null)
            }
        })
    }

    fun socialLogin(firstName: String, lastName: String, email: String, imageUrl: String, sourceID: Int, membertypeID: Int) {
        val params = RequestParams()
        params.put("firstName", firstName)
        params.put("lastName", lastName)
        params.put("email", email)
        params.put("image", imageUrl)
        params.put("sourceID", sourceID)
        params.put("membertypeID", membertypeID)
        AsyncHttpClient().post("http://m.edu-portal.example/API/Login/LoginUser.asmx/SocialLogin", params, object : TextHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, res: String) {
                // postValue works from any thread. If several values are posted before the main
                // thread runs, observers see only the last one.
                facebookLoginLiveData.postValue(Gson().fromJson(res, SocialResponse::class.java))
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, res: String?, t: Throwable?) {
                facebookLoginLiveData.postValue(null)
            }
        })
    }
}
