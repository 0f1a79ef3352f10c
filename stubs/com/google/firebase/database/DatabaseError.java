// Stand-in for Firebase Realtime Database: a failed query.
package com.google.firebase.database;

/**
 * Has no code or message, unlike Firebase's.
 */
public class DatabaseError {
}
