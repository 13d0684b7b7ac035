/*
 * Firebase instance-ID service subclass whose only member is a shared static token field.
 */
package com.game.mrr;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireBase extends FirebaseInstanceIdService {
	public static String token = "";
}
