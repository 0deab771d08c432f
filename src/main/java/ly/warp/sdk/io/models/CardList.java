package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Card}, built from the "result" array of a reply.
 */
public class CardList extends ArrayList<Card> {

	public CardList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Card(array.optJSONObject(i)));
			}
		}
	}
}
