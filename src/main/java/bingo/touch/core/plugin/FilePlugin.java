package bingo.touch.core.plugin;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.WindowManager;

import bingo.touch.core.utils.GraphicsHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生文件相关插件. 参数: readAsString, writeAsString, removeFile.
 * 1.readAsString, 读取文件内容.参数: 文件路径. 涉及回调: success, err.
 * 2.writeAsString, 保存文件内容.参数: 文件路径, 文件内容. 涉及回调: success, error.
 * 3.removeFile, 删除文件.参数: 文件路径. 涉及回调: success, error.
 * 4.imageCompress 压缩图片;参数为对象: source, savePath, width, height, isSaved, returnType(uri或base64)
 * 5.getImageInfo 获取图片的信息：宽、高、尺寸
 */
public class FilePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {

        if (action.equals("readAsString")) {
            readAsString(args, callbackContext);
        } else if (action.equals("writeAsString")) {
            writeAsString(args, callbackContext);
        } else if (action.equals("removeFile")) {
            deleteFile(args, callbackContext);
        } else if (action.equals("imageCompress")) {
            // imageCompress answers later from a pool thread, so execute returns true before the
            // result exists.
            cordova.getThreadPool().execute(//异步启动，不阻塞线程
                    new Runnable() {
                        public void run() {
                            imageCompress(args, callbackContext);
                        }
                    });
        } else if (action.equals("getImageInfo")) {
           getImageInfo(args, callbackContext);
        } else {
            // Unknown actions return false, so Cordova reports them as invalid.
            return false;
        }
        return true;
    }

    /**
     * 读取文件
     */
    private void readAsString(JSONArray args, CallbackContext callbackContext) {
        try {
            String fileUriString = args.getString(0);
            if (fileUriString.startsWith("file://")) {
                fileUriString = fileUriString.substring("file://".length());
            }
            File f = new File(fileUriString);
            if (f.exists() && f.isFile()) {
                // Bytes are decoded as GBK, the same charset writeAsString encodes with, so text
                // written by this plugin reads back unchanged for characters GBK can encode.
                InputStreamReader read = new InputStreamReader(new FileInputStream(f), "GBK");
                BufferedReader bufferedReader = new BufferedReader(read);
                char[] buffer = new char[4096];
                int count;
                String result = "";
                // Reads up to 4096 chars per pass and appends them until read returns -1; an empty
                // file yields "".
                while ((count = bufferedReader.read(buffer)) != -1) {
                    result += new String(buffer, 0, count);
                }
                callbackContext.success(result);
                read.close();
            } else {
                // This branch is also taken for directories, since isFile must hold too.
                callbackContext.error("Can not find the file.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 保存文件
     */
    private void writeAsString(JSONArray args, CallbackContext callbackContext) {
        try {
            String fileUriString = args.getString(0);
            String txt = args.getString(1);
            if (fileUriString.startsWith("file://")) {
                fileUriString = fileUriString.substring("file://".length());
            }
            File f = new File(fileUriString);
            // createNewFile throws IOException when the parent directory is missing, and the catch
            // below reports it.
            if (!f.exists()) {
                f.createNewFile();
            }
            // A FileOutputStream opened without append truncates the file, so it ends up holding
            // only txt.
            FileOutputStream writer = new FileOutputStream(f);
            writer.write(txt.getBytes("GBK"));
            callbackContext.success("ok");
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile(JSONArray args, CallbackContext callbackContext) {
        try {
            String fileUriString = args.getString(0);
            if (fileUriString.startsWith("file://")) {
                fileUriString = fileUriString.substring("file://".length());
            }
            File f = new File(fileUriString);
            // delete runs only when the file exists; a missing file and a failed delete both yield
            // the same error.
            if (f.exists() && f.delete()) {
                callbackContext.success("ok");
            } else {
                callbackContext.error("Can not delete the file.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 获取图片的信息： 宽
     * 高
     * 尺寸
     */
    @SuppressLint("NewApi") private void getImageInfo(JSONArray args, CallbackContext callbackContext) {
        try {
            String strImagePath = args.getString(0);
            // An empty path is rejected before any File is built.
            if("".equals(strImagePath)) {
                callbackContext.error("Can not find the image.");
            }
            else {
                //把图片的名字从字符串中掐出来
                if(strImagePath.startsWith("file://")) {
                    // After the startsWith check indexOf is 0, so this only removes the scheme.
                    strImagePath = strImagePath.substring(strImagePath.indexOf("file://")+"file://".length());
                }

                File f = new File(strImagePath);
                if(!f.exists()) {
                    callbackContext.error("Can not find the image.");
                }
                else{
                    // Decodes the whole image at full size just to read its dimensions; decodeFile
                    // returns null for a file that is not a supported image, which is handled
                    // below.
                    Bitmap bmp = BitmapFactory.decodeFile(strImagePath);//图片资源转换成位图
                    if(bmp == null) {
                        callbackContext.error("Can not decode the image.");
                        return;
                    }
                    JSONObject jImageInfo = new JSONObject();
                    jImageInfo.put("width",bmp.getWidth());
                    jImageInfo.put("height",bmp.getHeight());
                    // size is getByteCount, the bytes of decoded pixel memory, not the file size:
                    // a 100x50 image at 4 bytes per pixel gives 20000.
                    jImageInfo.put("size",bmp.getByteCount());
                    callbackContext.success(jImageInfo);
                }

            }
        }catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 压缩图片
     */
    private void imageCompress(JSONArray args, CallbackContext callbackContext){
        try {
            JSONObject jOptions = args.getJSONObject(0);
            String strSourceImagePath = jOptions.getString("source");
            String strDestImagePath = jOptions.optString("savePath", "");
            // Width and height arrive as strings and are used only when both are non-empty; a
            // non-numeric value makes parseInt throw, and the last catch reports it.
            String strDestWidth = jOptions.optString("width", "");
            String strDestHeight = jOptions.optString("height", "");
            boolean bIsSaved = jOptions.optBoolean("isSaved", true); //true, 保存到文件
            String strReturnType = jOptions.optString("returnType", "uri");//回调参数; uri,base64

            //把图片的名字从字符串中掐出来
            if(strSourceImagePath.startsWith("file://")) {
                strSourceImagePath = strSourceImagePath.substring(strSourceImagePath.indexOf("file://")+"file://".length());
            }

            if(strDestImagePath.startsWith("file://")) {
                strDestImagePath = strDestImagePath.substring(strDestImagePath.indexOf("file://")+"file://".length());
            }

            File f = new File(strSourceImagePath);
            if(!f.exists()) {
                callbackContext.error("Can not find the image.");
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass only fills outWidth and outHeight without allocating pixels, so
                // inSampleSize can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strSourceImagePath,options);          //只读取图片尺寸
                //计算读取比例
                if(strDestWidth.equals("") || strDestHeight.equals("")) {
                    //如果没指定宽高，按屏幕比例缩放
                    WindowManager manager = (WindowManager) cordova.getActivity().getSystemService(Service.WINDOW_SERVICE);
                    // If either width or height is missing, the display size becomes the target
                    // passed to calculateInSampleSize.
                    options.inSampleSize = GraphicsHelper.calculateInSampleSize(options, manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
                }
                else{
                    options.inSampleSize = GraphicsHelper.calculateInSampleSize(options, Integer.parseInt(strDestWidth), Integer.parseInt(strDestHeight));
                }
                // This must be reset, or the second decodeFile would again return no bitmap.
                options.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(strSourceImagePath,options);//图片资源转换成位图

                //保存到文件
                if(bIsSaved && !strDestImagePath.equals("")) {
                    GraphicsHelper.saveBitmap(bmp, strDestImagePath);
                }

                if(strReturnType.equals("base64")) {
                    String strBase64Image = bitmapToBase64(bmp);
                    callbackContext.success(strBase64Image);
                }else if(strReturnType.equals("uri"))
                {
                    // Returns savePath with the scheme removed, which is "" when none was given; a
                    // returnType other than "uri" or "base64" sends no callback at all.
                    callbackContext.success(strDestImagePath);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            callbackContext.error(ex.getMessage());
        } catch (Exception emsg) {
            emsg.printStackTrace();
            callbackContext.error(emsg.getMessage());
        }
    }
    /**
     * bitmap转为base64
     */
    @SuppressLint("NewApi") public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转为bitmap
     */
    @SuppressLint("NewApi") public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray returns
        // null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
