// Stand-in for ShareSDK's one-key share panel (not served by any registry): show() opens
// Android's own share chooser (ACTION_SEND) with the title, the text, the url and the image.
// The chooser has no place for the platform-specific fields (title url, comment, site, site url,
// notification, single sign-on), so those setters keep nothing.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title = "";
    private String text = "";
    private String url = "";
    private String imagePath = "";
    private String imageUrl = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A local image file, shared as the attachment. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** A remote image, shared as a link after the text. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setNotification(int icon, String title) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder(text);
        for (String link : new String[] {url, imageUrl}) {
            if (link.length() > 0) {
                body.append(body.length() > 0 ? "\n" : "").append(link);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (imagePath.length() > 0) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
