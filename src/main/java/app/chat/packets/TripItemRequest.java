/*
 * Sends checklist requests for a trip through AndroidNetworking. The requests list checklist
 * types, list template items with optional type filters, delete an item, and update an item. The
 * setters fill shared fields, and each action reads the ones it needs: the item calls need tripId
 * and itemId, and the template call reads the two filters. Parsed results reach an ItemCallback as
 * lists of Label or Candidate, while delete and update return the raw response string. Some
 * responses end without any callback, when the expected key or status is absent.
 */
package app.chat.packets;

import android.content.Context;

import app.model.Candidate;
import app.model.Label;

import co.zaldefen.app.bayaar.utilities.ApiUrls;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripItemRequest {

	private String token;
	private String tripId;
	private String itemId;
	private HashMap<String, String> headers;
	private JSONObject body;
	private ItemCallback callback;
	/**
	 * The value -1 means no filter. Any other value of either filter is added to the template URL
	 * by fetchByType.
	 */
	int ctypeFilter = -1;
	int ttypeFilter = -1;

	public TripItemRequest(Context applicationContext) {
	}

	public TripItemRequest setToken(String token) {
		this.token = token;
		return this;
	}

	public TripItemRequest setTripId(String tripId) {
		this.tripId = tripId;
		return this;
	}
	
	public TripItemRequest setItemId(String id) {
		this.itemId = id;
		return this;
	}

	public TripItemRequest setBody(JSONObject body) {
		this.body = body;
		return this;
	}

	public TripItemRequest setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
		return this;
	}

	public TripItemRequest setCallback(ItemCallback callback) {
		this.callback = callback;
		return this;
	}
	
	public TripItemRequest setCtypeFilter(int ctype) {
		this.ctypeFilter = ctype;
		return this;
	}

	public TripItemRequest setTtypeFilter(int ttype) {
		this.ttypeFilter = ttype;
		return this;
	}

	public void fetchResults() {
		ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(ApiUrls.checklistTypesUrl());
		// The query parameters here come from the body JSONObject, not from a map.
		builder.addQueryParameter(this.body);
		builder.addHeaders(this.headers);
		builder.setTag(this.token);
		builder.setPriority(Priority.MEDIUM);
		ANRequest anRequest = builder.build();
		anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// If "results" is absent, neither onSuccess nor onError is called.
					if(response.has("results")) {
						JSONArray results = response.getJSONArray("results");
						ArrayList<Label> labels = new ArrayList<>();
						for (int i = 0; i < results.length(); i++) {
							Label label = new Label();
							label.setId(results.getJSONObject(i).getInt("id"));
							label.setTitle(results.getJSONObject(i).getString("title"));
							labels.add(label);
						}
						if (callback != null) callback.onSuccess(labels);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The message is the cause's string when there is a cause, and otherwise the
					// exception's own toString.
					if (callback != null) callback.onError(Objects.toString(e.getCause(), e.toString()));
				}
			}

			@Override
			public void onError(com.androidnetworking.error.ANError anError) {
				if (callback != null) callback.onError(anError.getErrorBody());
			}
		});
	}

	public void fetchItem() {
		// Both placeholders are replaced in turn. tripId and itemId must be set first, because
		// String.replace throws on null.
		String url = ApiUrls.checklistItemUrl().replace("{tripID}", tripId).replace("{itemID}", itemId);
		// Sends an HTTP DELETE with no body and passes the token as the User-Agent.
		ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.delete(url);
		builder.setUserAgent(this.token);
		builder.addHeaders(this.headers);
		builder.setPriority(Priority.MEDIUM);
		ANRequest anRequest = builder.build();
		anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onSuccess(String.valueOf(response));
				}
			}

			@Override
			public void onError(com.androidnetworking.error.ANError anError) {
				if (callback != null) callback.onError(anError.getErrorBody());
			}
		});
	}

	public void fetchByType() {
		String url = ApiUrls.checklistTemplateUrl();
		// Append the optional filters as query parameters
		if(ctypeFilter != -1) {
			if(!url.contains("ttype")) url += "?ctype=" + ctypeFilter;
			else url += "&ctype=" + ctypeFilter;
		}
		if(ttypeFilter != -1) {
			if(!url.contains("ctype")) url += "?ttype=" + ttypeFilter;
			else url += "&ttype=" + ttypeFilter;
		}
		ANRequest.GetRequestBuilder builder = com.androidnetworking.AndroidNetworking.get(url);
		builder.addHeaders(this.headers);
		builder.setTag(this.token);
		builder.setPriority(Priority.MEDIUM);
		ANRequest anRequest = builder.build();
		anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				// Only a "message" of "Ok" leads to onSuccess. A missing message or any other
				// status ends without calling either callback method.
				if (response.has("message")) {
					ArrayList<Candidate> items = new ArrayList<>();
					try {
						if(response.getString("message").equals("Ok")) {
							JSONArray results = response.getJSONArray("result");
							for (int i = 0; i < results.length(); i++) {
								JSONObject itemObject = results.getJSONObject(i);
								Candidate item = new Candidate();
								item.setCtype(itemObject.getInt("ctype"));
								item.setTtype(itemObject.getInt("ttype"));
								item.setItem(itemObject.getString("item"));
								items.add(item);
							}
							// Delivers an ArrayList<Candidate>, with the type fields and text of
							// each template item.
							if (callback != null) callback.onSuccess(items);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (callback != null) callback.onError(Objects.toString(e.getCause(), e.toString()));
					}
				}
			}

			@Override
			public void onError(com.androidnetworking.error.ANError anError) {
				if (callback != null) callback.onError(anError.getErrorBody());
			}
		});
	}

	/**
	 * Deletes the checklist item; the name ActivityChecklist_dep uses for fetchItem.
	 */
	public void delete() {
		fetchItem();
	}

	public void update() {
		// Uses the alternate item URL with the same placeholders as fetchItem and sends the body
		// as JSON in a PUT request.
		String url = ApiUrls.checklistItemAltUrl().replace("{tripID}", tripId).replace("{itemID}", itemId);
		ANRequest.PostRequestBuilder builder = com.androidnetworking.AndroidNetworking.put(url);
		builder.addJSONObjectBody(this.body);
		builder.setUserAgent(this.token);
		builder.addHeaders(this.headers);
		builder.setPriority(Priority.MEDIUM);
		ANRequest anRequest = builder.build();
		anRequest.getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) callback.onSuccess(String.valueOf(response));
			}

			@Override
			public void onError(com.androidnetworking.error.ANError anError) {
				if (callback != null) callback.onError(anError.getErrorBody());
			}
		});
	}

	/**
	 * T is an ArrayList of Label or Candidate for the two list calls and a String for delete and
	 * update, so callers must cast it.
	 */
	public interface ItemCallback {
		<T> void onSuccess(T result);

		void onError(String error);
	}
}
