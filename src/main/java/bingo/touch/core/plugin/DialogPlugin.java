/*
 * Displays a local image file either in an in-app dialog or through the system image viewer.
 * execute sends only "showPic" on to showPicture and returns true for every action. showPicture
 * turns the path argument into a File and picks the display from the second argument.
 * PictureDialog inflates the picture layout around the file's Uri.
 */
package bingo.touch.core.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bingo.touch.core.R;

import java.io.File;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DialogPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("showPic")) {
            this.showPicture(args, callbackContext);
        }
        return true;
    }

    /**
     * AlertDialog whose body is the picturedialog layout, with the image set on innerImg; the
     * close button has no listener, so pressing it only dismisses the dialog.
     */
    private class PictureDialog extends AlertDialog {
        protected PictureDialog(Context context, Uri data) {
            super(context);

            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.picturedialog,
                    null);
            ImageView img = (ImageView) dialogLayout
                    .findViewById(R.id.innerImg);
            img.setImageURI(data);
            this.setButton("关闭", (DialogInterface.OnClickListener) null);
            this.setView(dialogLayout);
        }
    }

    private void showPicture(JSONArray args, CallbackContext callbackContext) {
        try {
            //show file:///xxx picture
            String fileUriString = args.getString(0);
            if (fileUriString.startsWith("file://")) {
                fileUriString = fileUriString.substring("file://".length());
            }
            File f = new File(fileUriString);
            Uri data = null;

            // A missing file only shows a toast; neither success nor error is sent to the
            // callback.
            if (!f.exists()) {
                Toast.makeText(cordova.getActivity(),
                        "Cannot open file or it is not exist.", Toast.LENGTH_SHORT).show();
            } else {
                if (!args.isNull(1)) {
                    if (args.getString(1).equals("dialog")) {
                        data = Uri.fromFile(f);

                        PictureDialog pictureDialog = new PictureDialog(cordova.getActivity(), data);
                        pictureDialog.show();

                    } else if (args.getString(1).equals("system")) {
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(f), "image/*");
                        cordova.getActivity().startActivity(i);
                    }
                } else {
                    data = Uri.fromFile(f);
                    PictureDialog pictureDialog = new PictureDialog(cordova.getActivity(), data);
                    pictureDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }
}
