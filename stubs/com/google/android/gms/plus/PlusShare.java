package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s PlusShare: the share screen's intent, filled by a Builder, and the deep
 * link id such a share carries back into the app.
 */
public class PlusShare {

	public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.gms.plus.CONTENT_DEEP_LINK_ID";
	public static final String EXTRA_CONTENT_URL = "com.google.android.gms.plus.CONTENT_URL";
	public static final String EXTRA_CALL_TO_ACTION_LABEL = "com.google.android.gms.plus.CALL_TO_ACTION_LABEL";
	public static final String EXTRA_CALL_TO_ACTION_URL = "com.google.android.gms.plus.CALL_TO_ACTION_URL";
	public static final String EXTRA_CALL_TO_ACTION_DEEP_LINK_ID = "com.google.android.gms.plus.CALL_TO_ACTION_DEEP_LINK_ID";
	public static final String EXTRA_RECIPIENT_IDS = "com.google.android.gms.plus.RECIPIENT_IDS";
	public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.plus.ACCOUNT_NAME";

	public static Person createPerson(String id, String displayName) {
		return new Person(id, displayName, null, null);
	}

	/** The deep link id the intent carries, or null. */
	public static String getDeepLinkId(Intent intent) {
		return intent == null ? null : intent.getStringExtra(EXTRA_CONTENT_DEEP_LINK_ID);
	}

	/** Fills an ACTION_SEND intent for the share screen, from the Plus client's account. */
	public static class Builder {

		private final Intent _intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity, PlusClient plusClient) {
			if (plusClient != null)
				_intent.putExtra(EXTRA_ACCOUNT_NAME, plusClient.getAccountName());
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			_intent.putExtra(EXTRA_CALL_TO_ACTION_LABEL, label);
			_intent.putExtra(EXTRA_CALL_TO_ACTION_URL, uri);
			_intent.putExtra(EXTRA_CALL_TO_ACTION_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			_intent.putExtra(EXTRA_CONTENT_URL, uri);
			return this;
		}

		/**
		 * The description and thumbnailUri arguments are ignored in this stub, unlike Google Play
		 * services' PlusShare, which passes them on to the share screen with the deep link id.
		 */
		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			_intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			_intent.putExtra(Intent.EXTRA_TITLE, title);
			return this;
		}

		public Builder setText(CharSequence text) {
			_intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String mimeType) {
			_intent.setType(mimeType);
			return this;
		}

		public Builder setRecipients(List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			for (Person p : recipients)
				ids.add(p.getId());
			_intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			return this;
		}

		public Intent getIntent() {
			return _intent;
		}
	}
}
