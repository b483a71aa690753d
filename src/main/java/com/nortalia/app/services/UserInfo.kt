/*
 * Holds a user's display name plus an optional identity number, email and phone.
 */
package com.nortalia.app.services

data class UserInfo(
    val nationalIdentityNumber: String?,
    val displayName: String,
    val email: String?,
    val phone: String?) {
}
