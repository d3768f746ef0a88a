/*
 * Shares text or an image to WeChat friends or Moments. Without an image path it sends a text
 * message. With one it sends an image message plus a PNG thumbnail decoded at reduced size from
 * the same file, passing the image as a FileProvider content URI when the installed WeChat version
 * reaches the threshold and as a plain path otherwise. Failures before sending go to the static
 * callback, and goShare is set just before the request is handed to WeChat.
 */
package com.misarel.hei.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.constants.ShareType;
import com.misarel.hei.adapter.entity.ShareInfo;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.basic.SdkConfigWeChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享到微信好友或朋友圈
 */
public class ShareAdapterWeChat extends ShareAdapterBase {
  private static final String TAG = "[" + ShareAdapterWeChat.class.getSimpleName() + "] ";
  /**
   * Static, so the callback set by the latest shareTo call is the one every reader sees; shareTo
   * assigns it through this.
   */
  public static HeSDKResultCallback callback;
  public static boolean goShare = false;

  @Override
  public void shareTo(Activity activity, ShareInfo shareInfo, HeSDKResultCallback callback) {
    try {
      this.callback = callback;
      IWXAPI api = WXAPIFactory.createWXAPI(activity, SdkConfigWeChat.APP_ID);
      if (!api.isWXAppInstalled()) {
        this.callback.onResult(ResultCode.Failed, "\u672a\u5b89\u88c5\u5fae\u4fe1");
        return;
      }

      String imgPath = shareInfo.getImgPath();
      String desc = shareInfo.getShareText();
      String title = shareInfo.getShareTitle();
      ShareType shareType = shareInfo.getShareType();

      SendMessageToWX.Req req = new SendMessageToWX.Req();

      // Any other share type leaves scene at the request's default.
      if (shareType == ShareType.WeChatMoments) {
        req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈
        HeLog.d(TAG + "\u5206\u4eab\u5230\u5fae\u4fe1\u670b\u53cb\u5708");
      } else if (shareType == ShareType.WeChatFriends) {
        req.scene = SendMessageToWX.Req.WXSceneSession; // 好友
        HeLog.d(TAG + "\u5206\u4eab\u7ed9\u5fae\u4fe1\u597d\u53cb");
      }

      if (TextUtils.isEmpty(imgPath)) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = desc;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The title goes into the message description; the text object carries the share text
        // itself.
        msg.description = title;
        req.transaction = buildTransaction("text");
        req.message = msg;
      } else {
        // 微信版本支持通过 FileProvider 分享图片时使用 content uri
        boolean shareSupported = api.getWXAppSupportAPI() >= 654314752;
        String path = imgPath;
        // checkAndroidNotBelowN returns true unconditionally, so only the WeChat version check
        // decides between the content URI and the raw path.
        if (shareSupported && checkAndroidNotBelowN()) {
          path = getFileUri(activity, new File(imgPath));
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is read from imgPath rather than the possibly converted URI, since
        // decodeFile takes a file path.
        Bitmap thumbnail = getBitmapFromFile(imgPath, 100, 100);
        msg.thumbData = bmpToByteArray(thumbnail, true);
        thumbnail.recycle();

        req.transaction = buildTransaction("img");
        req.message = msg;
      }
      goShare = true;
      api.sendReq(req);
    } catch (Exception e) {
      // Nothing was sent (an image that cannot be read, say): the caller gets the failure.
      HeLog.e(TAG, "share error ", e);
      if (this.callback != null) {
        this.callback.onResult(ResultCode.Failed, "share error " + e.getMessage());
      }
    }
  }

  /**
   * Tags the request with the type followed by the current time in milliseconds, such as "img"
   * plus the millisecond count; a null type gives the timestamp alone.
   */
  public String buildTransaction(final String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis()) :
        type + String.valueOf(System.currentTimeMillis());
  }

  /**
   * Compresses the bitmap to PNG bytes, a format that ignores the quality argument. With
   * needRecycle true the bitmap is recycled once compressed, so the caller must not draw it
   * afterwards.
   */
  public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
    if (needRecycle) {
      bmp.recycle();
    }

    byte[] result = output.toByteArray();
    try {
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * This is a two-pass decode. The first pass reads only the bounds, and the second decodes a
   * subsampled bitmap. An empty path throws, and shareTo reports that as a failed share.
   */
  public static Bitmap getBitmapFromFile(String filepath, int width, int height) {
    if (TextUtils.isEmpty(filepath)) {
      throw new IllegalArgumentException("\u53c2\u6570\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u4f60\u9009\u62e9\u7684\u8def\u5f84:" + filepath);
    }
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;

    BitmapFactory.decodeFile(filepath, opt);
    int be = calculateSampleSize(width, height, opt);
    opt.inSampleSize = be;
    opt.inJustDecodeBounds = false;
    Bitmap bmp = BitmapFactory.decodeFile(filepath, opt);
    return bmp;
  }

  /**
   * Divides the image height by the width argument and the image width by the height argument and
   * takes the larger. For example, a 1000 x 800 image with 100 and 100 gives 10 and 8, so 10. An
   * image smaller than the targets gives 0, which BitmapFactory treats as 1.
   */
  private static int calculateSampleSize(int width, int height, BitmapFactory.Options opt) {
    int realHeight = opt.outHeight;
    int realWidth = opt.outWidth;
    int detHeight = realHeight / width;
    int detWidth = realWidth / height;
    return detWidth > detHeight ? detWidth : detHeight;
  }

  /**
   * Builds a content URI under the package name plus ".fileprovider" and grants WeChat's package
   * read access to it; returns null when the file is null or does not exist.
   */
  public String getFileUri(Context context, File file) {
    if (file != null && file.exists()) {
      Uri result = FileProvider.getUriForFile(context,
          SysUtils.getPackageName(context) + ".fileprovider", file);
      context.grantUriPermission("com.tencent.mm", result, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      HeLog.d(TAG + "path : " + result.toString());
      return result.toString();
    }
    return null;
  }

  public boolean checkAndroidNotBelowN() {
    return true;
  }

}
