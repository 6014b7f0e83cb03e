// STAND-IN for Google Play Games' leaderboards (not served here): keeps on this device the best score
// that a signed-in player sent to each leaderboard id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {

	public static final class Leaderboards {

		static final Map<String, Long> best_scores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboard_id, long score) {
			if (client.isConnected())
				best_scores.merge(leaderboard_id, score, Math::max);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboard_id) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboard_id", leaderboard_id)
					.putExtra("score", best_scores.get(leaderboard_id));
		}
	}
}
