// Plain stand-in for ShareSDK's OnekeyShare; the share service is not rebuilt, so it opens Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String mTitle, mText, mUrl;

	public void disableSSOWhenAuthorize() {}
	public void setTitle(String title) { mTitle = title; }
	/**
	 * Title URL, image URL, comment, site and site URL are ignored here, unlike ShareSDK's
	 * OnekeyShare, which passes them on to the platforms; only title, text and URL reach the share
	 * sheet.
	 */
	public void setTitleUrl(String titleUrl) {}
	public void setText(String text) { mText = text; }
	public void setImageUrl(String imageUrl) {}
	public void setUrl(String url) { mUrl = url; }
	public void setComment(String comment) {}
	public void setSite(String site) {}
	public void setSiteUrl(String siteUrl) {}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
