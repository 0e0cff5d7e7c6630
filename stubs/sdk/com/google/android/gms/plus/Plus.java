/*
 * Stand-in for Google Play services (no registry serves it): Google+ (Plus): the API key, its options and scope, the
 * current person and the account name. The signed-in account is set by the start or a test with
 * signInAs; clearDefaultAccount signs it out. No network.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();
	private static String[] account;

	/** The account connect() signs in with: id, display name and e-mail; null for none. */
	public static void signInAs(String id, String displayName, String email) {
		account = id == null ? null : new String[] { id, displayName, email };
	}

	public static String[] signedIn() {
		return account;
	}

	public static final class PlusOptions implements Api.ApiOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			final String[] signedIn = account;
			if (!client.isConnected() || signedIn == null) {
				return null;
			}
			return new Person() {
				public String getDisplayName() {
					return signedIn[1];
				}

				public String getId() {
					return signedIn[0];
				}
			};
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return account == null ? null : account[2];
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			account = null;
		}
	}
}
