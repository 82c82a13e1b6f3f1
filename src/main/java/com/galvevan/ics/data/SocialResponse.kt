package com.galvevan.ics.data

// The SocialLogin answer of the server.
class SocialResponse(
    val email: String, val photo: String, val firstName: String, val lastName: String,
    val userId: Int, val sourceID: Int, val membertypeID: Int
)
