/*
 * Content entry that also reads an optional imageID from the same JSON. imageId stays null when
 * the key is absent or unreadable.
 */
package de.telmezo.androidapp.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageContentObject extends ContentObject {

	protected String imageId;

	public ImageContentObject(JSONObject data) {
		super(data);

		if (null != data) {
			try {
				if (data.has("imageID")) {
					imageId = data.getString("imageID");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getImageId() {
		return imageId;
	}
}
