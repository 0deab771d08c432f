package ly.warp.sdk.io.models;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A list of {@link Transaction}, built from the "result" array of a reply.
 */
public class TransactionsList extends ArrayList<Transaction> {

	public TransactionsList(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				add(new Transaction(array.optJSONObject(i)));
			}
		}
	}
}
